/*
 * Holds one app package's name, label and date string and lets Android pass it between components
 * through a Parcel. writeToParcel writes the three strings as name, label, date, and
 * readFromParcel reads them back in that same order, so the two must change together. CREATOR
 * rebuilds an item through the private Parcel constructor, which delegates to readFromParcel.
 */
package com.calbelia.CalbeLia;

import android.os.Parcel;
import android.os.Parcelable;

/**
* 应用包信息
*/
public class CalbeLiaGeliPkgItem implements Parcelable
{	    	
    private String pkgname;//包名             
    private String pkglabel;//应用
    private String date;//时间

	public String getPkgName() {
		return pkgname;
	}
	public void setPkgName(String pgName) {
		this.pkgname = pgName;
	}
	public String getPkgLabel() {
		return pkglabel;
	}
	public void setPkgLabel(String pgLabel) {
		this.pkglabel = pgLabel;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * The date field is left out of this text.
	 */
	public String toString(){
		return "PkgName = " + pkgname + ";PkgLabel = " + pkglabel;  
    }
	
	
	
	@Override
	public int describeContents() {
		 return 0;  
	}

	       @Override  
	        public void writeToParcel(Parcel out,int flags) {  
	        	// The write order here must match the read order in readFromParcel, because Parcel
	        	// strings are read back by position.
	        	out.writeString(this.getPkgName());
	         	out.writeString(this.getPkgLabel());
	            out.writeString(this.getDate());
	          
	        }
	       
	        
	        public static final Parcelable.Creator<CalbeLiaGeliPkgItem> CREATOR = new Parcelable.Creator<CalbeLiaGeliPkgItem>() {  
	  
	            @Override  
	            public CalbeLiaGeliPkgItem createFromParcel(Parcel in) {  
	                return new CalbeLiaGeliPkgItem(in);  
	            }  
	  
	            @Override  
	            public CalbeLiaGeliPkgItem[] newArray(int size) {  
	                return new CalbeLiaGeliPkgItem[size];  
	            }  
	        };  
	        
	        
	        private CalbeLiaGeliPkgItem(Parcel in) {  
	            readFromParcel(in);  
	        }  
	        
	        
	        public CalbeLiaGeliPkgItem() {  
	          
	        }  
	        
	        /**
	         * Public, so an existing instance can also be refilled from a Parcel; fields are set
	         * through the setters in the order writeToParcel wrote them.
	         */
	        public void readFromParcel(Parcel in) {  
	            this.setPkgName(in.readString());
	            this.setPkgLabel(in.readString());
	            this.setDate(in.readString());
	     
	            
	        }  
    
}
