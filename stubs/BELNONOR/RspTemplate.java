// Stand-in for the security SDK's RspTemplate: the cloud's answers for a list of URLs.
package BELNONOR;

import java.util.ArrayList;

public final class RspTemplate {
    public ArrayList<UrlCheckResponse> rspTemp;

    public ArrayList<UrlCheckResponse> getRspTemp() {
        return rspTemp;
    }
}
