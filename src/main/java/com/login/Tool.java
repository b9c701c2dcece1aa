/*
 * Helpers for the login flow: saving and reading a login record in a file under external storage,
 * parsing it into a six-slot array, building an HTTP client, finding resource ids by reflection,
 * mapping request numbers to endpoints and checking input characters. readFromSDcard passes the
 * file text to getParam, which in mode '2' calls AES.Decrypt on two fields.
 */
package com.login;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Tool
{
	/**
	 * Replaces any existing file with the bytes of input in the platform default charset. I/O
	 * errors are printed, not thrown, so the caller cannot tell whether the write succeeded.
	 */
	public void writeToSDcard(String tableName, String input) 
	{
		
		String pstrPath = Environment.getExternalStorageDirectory().getPath();
        File pstrFolder = new File(pstrPath+"");
        if(!pstrFolder.exists()) {
        	pstrFolder.mkdir();
        }
        try {  
            File file = new File(pstrPath+"" + tableName);  

            FileOutputStream fout = new FileOutputStream(file);  
           
            try {
                fout.write(input.getBytes());  
            } finally {
                fout.close();  
            }
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        }  
        catch (IOException e)  {  
            e.printStackTrace();  
        }  
	}
	
	
	
	public String[] readFromSDcard(String tableName) 
	{
		// Slot 0 carries the mode, and "0" means no usable login. getParam fills the other slots,
		// and any slot it does not reach stays null.
		String[] returnstring = new String[6];
		String pstrPath = Environment.getExternalStorageDirectory().getPath();   
        File file = new File(pstrPath+"" + tableName); 
        
       	StringBuilder sb = new StringBuilder();
        FileInputStream fin;
		try {
			fin = new FileInputStream(file);
			try {
			// The buffer is sized from available(), which for a local file is its remaining
			// length, so the whole file is normally read in one pass.
			byte[] buffer = new byte[fin.available()];  
			// an empty file gives an empty buffer, which reads 0 bytes and never -1
			while (fin.read(buffer) > 0) 
	           { 
	                // Each pass appends the full buffer, decoded with the platform default
	                // charset.
	                sb.append(new String(buffer)); 
	           } 
			} finally {
			 	fin.close();  	
			}
		} catch (FileNotFoundException e) {
			// no saved file
			returnstring[0] = "0"; 
			return returnstring;
		} 
		 catch (IOException e) {
				e.printStackTrace();
		}
		if (sb.length() == 0) { // an empty file holds no login
			returnstring[0] = "0";
			return returnstring;
		}
   		returnstring = getParam(sb.toString());	
	    return returnstring;
	}
	
	/**
	 * Reads a mode digit at index 6 and parses the text from index 8 as key=value pairs split on
	 * '=' and newline. Mode '1' keeps three values, while '2' and '3' keep five, and '2' then
	 * decrypts slots 1 and 4. Any other digit returns all nulls, and a line shorter than 7
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public String[] getParam(String line)
	{
		String[] returnstring = new String[6]; 
		
	    if(line.charAt(6) == '1')
	    {
	    	returnstring[0] = "1";
            String returnstring11 = line.substring(8);
	    	StringTokenizer st2 = new StringTokenizer(returnstring11, "=\n");
	    	int i = 0;     
	    	while( st2.hasMoreTokens() )
	        {  
	    		// Each pass discards one token as the key and takes the next as its value: tokens
	    		// k1, v1, k2, v2 put v1 in slot 1 and v2 in slot 2. A trailing key with no value
	    		// is skipped.
	    		st2.nextToken();
	    		
	    		if(st2.hasMoreTokens())
             {
                 if(i==0)
                     returnstring[1] = st2.nextToken();
                 else if(i==1)
                     returnstring[2] = st2.nextToken();
                 else if(i==2)
                     returnstring[3] = st2.nextToken();
              
                 // i keeps counting past 2, so a fourth or later value is read but dropped.
                 i++;
			}
	        }
	   }
	   if(line.charAt(6) == '2')
	    {
		   returnstring[0] = "2";
           String returnstring11 = line.substring(8);
	    	StringTokenizer st2 = new StringTokenizer(returnstring11, "=\n"); // 自訂斷詞符號
	    	int i = 0;     
	    	while( st2.hasMoreTokens() )  // 分割後還有沒有token?
	        {  
	    		st2.nextToken();
	    		
	    		if(st2.hasMoreTokens())
             {
                 if(i==0)
                     returnstring[1] = st2.nextToken();
                 else if(i==1)
                     returnstring[2] = st2.nextToken();
                 else if(i==2)
                     returnstring[3] = st2.nextToken();
                 else if(i==3)
                     returnstring[4] = st2.nextToken();
                 else if(i==4)
                     returnstring[5] = st2.nextToken();
                 i++;
			}
	        }
            try 
            {
                // Slots 1 and 4 hold AES output. If either fails to decrypt, the record is marked
                // "0", and the slots already filled keep whatever they hold.
                returnstring[1] = AES.Decrypt("",returnstring[1]);
                returnstring[4] = AES.Decrypt("",returnstring[4]);
        	}
            catch (Exception e) 
            {
                e.printStackTrace();
                System.out.println("readFromSDcard: decrypt account and pwd error");	
                returnstring[0] = "0"; // no usable login: log in again
            }
	    }
	   else if(line.charAt(6) == '3')
    {
		returnstring[0] = "3";
        String returnstring11 = line.substring(8);
    	StringTokenizer st2 = new StringTokenizer(returnstring11, "=\n");
    	int i = 0;     
    	while( st2.hasMoreTokens() )
        {  
    		st2.nextToken();
    	
    		
    		if(st2.hasMoreTokens())
         {
             if(i==0)
                 returnstring[1] = st2.nextToken();
             else if(i==1)
                 returnstring[2] = st2.nextToken();
             else if(i==2)
                 returnstring[3] = st2.nextToken();
             else if(i==3)
            	 returnstring[4] = st2.nextToken();
             else if(i==4)
            	 returnstring[5] = st2.nextToken();
             
             i++;
		}
        }
    }
	   
	   return returnstring;
	}



	public HttpClient getNewHttpClient() {	
		
		DefaultHttpClient ret;
	    try {
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));
	        
	        // A thread-safe connection manager lets one client run requests from several threads
	        // at once.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        ret = new DefaultHttpClient(ccm, params);

	    } catch (Exception e) {
	        // Any failure while building the configured client falls back to a DefaultHttpClient
	        // with default settings.
	        ret = new DefaultHttpClient();
	    }
	    return ret;
	}
	
	
	/**
	 * Finds a public nested class whose simple part matches className and returns its static int
	 * field called name. Returns 0 when the class, the nested class or the field is missing or
	 * cannot be read.
	 */
	public int getResourseIdByName(String packageName, String className, String name) {
	    Class<?> r = null;
	    int id = 0;
	    try {
	        r = Class.forName(packageName + "");

	        Class<?>[] classes = r.getClasses();
	        Class<?> desireClass = null;

	        for (int i = 0; i < classes.length; i++) {
	            // Nested class names have the form Outer$Inner, for example R$id, so element 1 of
	            // the split is the inner part, "id".
	            if (classes[i].getName().split("\\$")[1].equals(className)) {
	                desireClass = classes[i];
	                break;
	            }
	        }

	        if (desireClass != null)
	            id = desireClass.getField(name).getInt(desireClass); 
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    }

	    return id;
	  }

	/**
	 * Maps a request number from 0 to 20 to its service endpoint; any other number throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getUrl(int i)
    {
		      String[] url ={"https://api.service.example/account/register.json" //0會員註冊
                ,"https://api.service.example/account/login.json" //1會員登入
		      ,"https://api.service.example/account/logout.json" //2登出
		      ,"https://api.service.example/account/bind.json"	//3帳號綁定
		      ,"https://api.service.example/account/register_express.json" //4快速註冊
		      ,"https://api.service.example/billing/query_wallet.json" //5查詢錢包餘額
		      ,"https://api.service.example/billing/charge.json" //6儲值貨幣
		      ,"https://api.service.example/billing/consume.json" //7使用貨幣
		      ,"https://api.service.example/billing/query_charge_log.json" //8儲值紀錄
		      ,"https://api.service.example/billing/query_consume_log.json" //9消費紀錄
		      ,"https://api.service.example/wasabii/get_auth_code.json" //10取得Authentication Code
		      ,"https://api.service.example/wasabii/get_qtxid.json" //11取得qtxid帳號
		      ,"https://api.service.example/wasabii/refresh_token.json" //12Refresh token
		      ,"https://member.service.example/WA_sonetAuth/token.aspx" //13取得access token
		      ,"https://member.service.example/WA_sonetAuth/UserAPI.aspx" //14取得個人資訊
		      ,"https://www.service.example/mobile_payment/google_wallet" //15 google play購買
		      ,"https://api.service.example/account/otp_send.json" //16 一次性密碼需求
		      ,"https://api.service.example/account/otp_confirm.json"//17 一次性密碼送出
		      ,"https://api.service.example/billing/google_inapp_create_order.json" //18 產生OrderID
		      ,"https://api.service.example/billing/google_inapp_confirm_order.json" //19 通知購買狀態
		      ,"https://api.service.example/games/google_get_app_configs.json"};  //20 取得app id 及 public key
		     
             return url[i]; //{0-20}
	 }
		
	
	/**
	 * Checks s one character at a time. k == 1 allows only letters and digits, and k == 2 also
	 * allows '@', '.', '-' and '_'. Any other k, and an empty s, return true. For example, "a.b@c"
	 * fails for k == 1 at '.' but passes for k == 2.
	 */
	public boolean filter(String s,int k)
	{
			if(k==1)
			{
	            int len = s.length();
	            for(int i =0; i < len ;i++)
	            {
	                if(!Character.isLetter(s.charAt(i)) && !Character.isDigit(s.charAt(i) ) )
	                {
	                                return false;//不合規則

	                }
	               }
			} 
			else if(k==2)
			{
	            int len = s.length();
	            for(int i =0; i < len ;i++)
	            {
	                   // 64, 46, 45 and 95 are the char codes of '@', '.', '-' and '_'.
	                   // Character.isLetter and Character.isDigit also accept non-ASCII letters
	                   // and digits.
	                   if(!Character.isLetter(s.charAt(i))  && !Character.isDigit(s.charAt(i)) 
	                	&& s.charAt(i) != 64 && s.charAt(i) != 46 && s.charAt(i)!= 45 && s.charAt(i) != 95 ) //@.-_
	                   {
	                      return false;//不合規則
	                   }
	            }       
	        }
            return true;//合規則
	}
	
}
