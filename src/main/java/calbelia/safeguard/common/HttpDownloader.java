/*
 * Fetches URLs over HTTP, either as text held in memory or as a file saved through FileUtils. The
 * file paths share getInputStreamFromURL, which opens a connection with the default GET request
 * and returns the response stream. The url field is shared by all calls and overwritten by each
 * one.
 */
package calbelia.safeguard.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    private URL url=null;

    /**
     * get请求
     *
     * @param urlStr
     */
    public String download(String urlStr)
    {
        // http get请求
        StringBuffer buffer=new StringBuffer();
        String line;
        BufferedReader bis=null;
        try
        {
            url=new URL(urlStr);
            HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
            bis=new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            // readLine strips line terminators, so two response lines a and b come back joined as
            // ab.
            while((line=bis.readLine())!=null){
                buffer.append(line);
            }
        }
        catch(Exception e)
        {
            // On any error the text read so far is returned, which is an empty string if nothing
            // arrived.
            e.printStackTrace();
        }
        finally{
            try {
                if(bis!=null){
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    /**
     * download file from Internet by url
     *
     * @param urlStr
     * @param path
     * @param fileName
     * @return 0:success;-1:fail
     * @throws IOException
     */
    public int downFile(String urlStr,String path,String fileName) throws IOException {
        InputStream inputStream=null;
        FileUtils fileUtils=new FileUtils();
        // An existing file at path+fileName is deleted first so the download replaces it.
        if(fileUtils.isFileExist(path+fileName)){
            fileUtils.deleteFile(path+fileName);
        }
        inputStream=getInputStreamFromURL(urlStr);
        File resultFile=fileUtils.write2FileFromInput(path, fileName, inputStream);
        // Errors while opening or writing throw IOException rather than returning -1.
        if(resultFile==null){
            return -1;
        }else{
            return 0;
        }
    }
    /**
     * Follows the same steps as downFile.
     */
    public int downFiletoself(String urlStr,String path,String fileName) throws IOException {
        InputStream inputStream=null;
        FileUtils fileUtils=new FileUtils();
        if(fileUtils.isFileExist(path+fileName)){
            fileUtils.deleteFile(path+fileName);
        }
        inputStream=getInputStreamFromURL(urlStr);
        File resultFile=fileUtils.write2FileFromInput(path, fileName, inputStream);
        if(resultFile==null){
            return -1;
        }else{
            return 0;
        }
    }


    /**
     * get the inputStream from the url
     * @param urlStr
     * @throws MalformedURLException
     * @throws IOException
     */
    public InputStream getInputStreamFromURL(String urlStr) throws IOException
    {
        InputStream inputStream=null;
        //get url
        url=new URL(urlStr);
        HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
        // getInputStream sends the request and throws IOException for an HTTP error status; the
        // caller owns the returned stream and must close it.
        inputStream=urlConn.getInputStream();
        return inputStream;
    }
}
