/*
 * Looks up the home area of a phone number or area code by binary searching a big-endian table
 * read from an app asset. The constructor opens the asset, marks its start and reads a 12-byte
 * header of section counts. Every lookup then calls seekAb, which resets to that mark and skips to
 * an absolute offset. After the header come 10-byte mobile ranges, 4-byte area codes, 32-byte
 * place names and then card-type entries. The static methods share one instance and close it.
 */
package calbelia.safeguard.antiharassment;

import android.content.Context;
import android.content.ContextWrapper;

import calbelia.safeguard.MASafeGuard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MANumberPlaceSeek extends ContextWrapper
{
	
	/**
	 * Byte count when the asset was opened, used as the mark limit so that the whole file can be
	 * reread after reset.
	 */
	private int size = 0;
	private InputStream stream = null;
	private int sizetotal = 0;
	private int mobiletotal = 0;
	private int fixtotal = 0;
	private int areatotal = 0;
	public static final String CHINA_MCC = "460"; 
    private static MANumberPlaceSeek mSeek=null;
     
	private MANumberPlaceSeek(Context aCtx)
	{
		super(aCtx);
		try 
		{
		    if(MANumberPlaceSeek.CHINA_MCC.equals("510"))
		    {
				stream = MASafeGuard.getInstance().getAssets().open("IndonesiaPhonePlace.bin");
			}
		    else{
				stream = MASafeGuard.getInstance().getAssets().open("phoneplace.bin");
		    }
		    size = (int) stream.available();
		    
		    if (stream.markSupported()) {
				stream.mark(size);
				
			}
		    
		    // The header is two 4-byte ints and two 2-byte shorts, 12 bytes in all, which is the
		    // 12 added to every offset. The reset afterwards makes later offsets count from byte
		    // 0.
		    sizetotal = getIntData();
		    mobiletotal = getIntData();
		    fixtotal = getShortData();
		    areatotal = getShortData();
		    stream.reset();
		    
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private int getIntData()
	{
		int a1 = 0,a2 = 0,a3 = 0,a4 = 0;
		int atotal = 0;
		 
		try {
			a1 = stream.read();
			a2 = stream.read();
			a3 = stream.read();
			a4 = stream.read();
			// Bytes are joined big-endian, so 0x00, 0x01, 0x02, 0x03 gives 66051.
			atotal = (a1<<24)|(a2<<16)|(a3<<8)|a4;
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		 
		return atotal;
		
	}
	
	private int getShortData()
	{
		int a3 = 0,a4 = 0;
		int atotal = 0;
		try {
			
			a3 = stream.read();
			a4 = stream.read();
			atotal = (a3<<8)|a4;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return atotal;
	}
	
	private void closeSeek()
	{
		if(stream != null)
		{
			try 
			{
			    stream.close();
			    stream = null;
			    
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The instance is built on the first call only; later calls ignore ctx until
	 * closeNumberPlaceSeek clears it.
	 */
	public static MANumberPlaceSeek getNumberPlaceSeek(Context ctx)
	{
		if(mSeek==null){
			mSeek = new MANumberPlaceSeek(ctx);
		}
		return mSeek;
	}
	
	public static void closeNumberPlaceSeek()
	{
		if(mSeek != null)
		{
			mSeek.closeSeek();
			mSeek = null;
		}
	}
	
	/**
	 * Moves to an absolute offset: reset goes back to the mark set in the constructor, then skip
	 * advances abtotle bytes.
	 */
	private  void seekAb(int abtotle)
	{
		
		try {
			
			stream.reset();
			stream.skip(abtotle);
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		
	}

     public String findPlaceByPID(int aPID)
	{
		String strRet = "";
		int value = 0;
		// A place ID of 65535 returns an empty string without reading.
		if(aPID != 65535)
		{
		    // Names follow the header, range and area-code sections at 32 bytes each. With
		    // mobiletotal 100, fixtotal 50 and aPID 3, the offset is 12 + 1000 + 200 + 96 = 1308.
		    // Zero chars are dropped.
		    int seekOffset = 12 + mobiletotal * 10 + fixtotal * 4 + aPID * 32;
		    seekAb(seekOffset);
		    
		    for(int i = 0;i < 16;i++)
		    {
		    	value = getShortData();
		    	if(value != 0)
		    	    strRet += (char)value;
				
			} 
	    }
		
	    return strRet;
	    
	}
    
    public String findCardTypeByTID(int aTID)
    {
    	 String strRet = "";
    	 int a3 = 0;
    	 if(MANumberPlaceSeek.CHINA_MCC.equals("510"))
         {
    	     // Card-type entries follow the areatotal names; here each is 64 bytes, keeping
    	     // non-zero chars below 0xFF.
    	     int abtotal = areatotal * 32 + (mobiletotal * 10 + 12 + fixtotal * 4);
    	     abtotal += aTID * 64;
    	     seekAb(abtotal);
    	     
    	     for (int i = 0; i < 32; i++) 
    	     {
				 
    	    	 a3 = getShortData();
    	    	 
    	    	 if(a3 < 0xFF && a3 != 0)
    	    		  strRet += (char)a3;
				
			 }
         }
    	 else
    	 {
    	     // In this branch each entry is 4 bytes, and only chars above 0xFF are kept.
    	     int abtotal = areatotal * 32 + (mobiletotal * 10 + 12 + fixtotal * 4);
    	     abtotal += aTID * 4;
    	     seekAb(abtotal);
    	     
    	     for (int i = 0; i < 2; i++) 
    	     {
				 
    	    	 a3 = getShortData();
    	    	 
    	    	 if(a3 > 0xFF)
    	    		  strRet += (char)a3;
				
			 }
    	 }
    	     
    	 return strRet;
    	 
    }
    
    public String fetchInfoFromPNo(String pNo)
    {
        
    	int left  = 0,right = mobiletotal;
    	int mid = 0,pid = 0,tid = 0;
    	String strRet = "";
    	int num = 0;  
        int a1 = 0,a2 = 0;
        int abtotal = 0;
        
        // A non-numeric input makes parseInt throw NumberFormatException.
        a1 = Integer.parseInt(pNo);
        // Binary search over range records sorted by start. A record with num 1380000 and a2 9999
        // covers up to 1389999, so an input of 1385000 fails both bound tests and matches.
        while(left <= right)
        {
        	mid = (left + right)>>1;
        	abtotal = mid*10 + 12;
        	seekAb(abtotal);
        	num = getIntData(); a2 = getShortData();
        	if((num + a2) < a1)
        		left = mid + 1;
        	else if(num > a1)
        	    right = mid - 1;
        	else
        	{
        		// The next two shorts after start and width are the place ID and card-type ID.
        		// With no match, the result stays empty.
        		pid = getShortData(); tid = getShortData();
        		strRet = findPlaceByPID(pid);
        		strRet += findCardTypeByTID(tid);
        	    
        		break;
        	}
        }

        strRet = strRet.trim();
        
        return strRet;
        
    }
    
    public String fetchInfoFromZoneNo(String pNo)
    {
    	String strRet = "";
    	int left  = 0,right = fixtotal;
    	int mid = 0,pid = 0;
    	int no = 0,a3;
    	no = Integer.parseInt(pNo);
       
    	// Binary search over area-code records sorted ascending; on a match, the next short is the
    	// place ID.
    	while(left <= right)
        {
        	mid = (left + right)>>1;
        	int abtotal = mobiletotal*10 + 12 + mid * 4;
        	seekAb(abtotal);
        	a3 = getShortData();
        	if(no > a3)
        		left = mid + 1;
        	else if(no < a3)
        		right = mid - 1;
        	else
        	{
        		pid = getShortData();
        		strRet = findPlaceByPID(pid);
        	    
        		break;
        	}
        }
    	
    	return strRet;
    	
    }
    
    public List<String> findIndonesiaAreas()
    {
    	
    	List<String> list = new ArrayList<String>();
    	
    	String strRet = "";
    	
    	// Trimmed names for every place ID from 0 to areatotal - 1, in order.
    	for (int i = 0; i < areatotal; i++) 
    	{
			
    		strRet = findPlaceByPID(i);
    		strRet = strRet.trim();
    		
    		list.add(strRet);
    		
		}
    	
    	return list;
    	
    }

}
