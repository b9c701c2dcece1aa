/*
 * Stores and reloads a small text record in a WS folder on external storage. readFromSDcard reads
 * that record and hands its text to getParam, which splits it into a state code and up to five
 * stored values. For state 2, getParam decrypts two of those values with AES under aes_key. The
 * class also builds an HTTP client, maps indexes to service endpoints, looks up resource ids by
 * reflection and checks the characters of input strings. It keeps no instance state.
 */
package com.veltefen;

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

public class Tool {
	// the key of the stored account and password (state 2)
	public static final String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";

	// save data
	public void writeToSDcard(String sfilename, String sBody)
	{
		// mkdir creates only the last level, so the external storage root must already exist.
		String path = Environment.getExternalStorageDirectory().getPath();
		File dir = new File(path + "/WS/");
		if (!dir.exists())
			dir.mkdir();
		
		try 
		{
			File myFile = new File(path + "/WS/" + sfilename);
			// FileOutputStream replaces any existing file, so each call overwrites the record
			// instead of appending.
			FileOutputStream out = new FileOutputStream(myFile);
			try {
				out.write(sBody.getBytes());
			} finally {
				out.close();
			}
		} 
		catch (FileNotFoundException fe)
		{
			// Write errors are only printed; the method returns normally either way.
			fe.printStackTrace();
		}
		catch (IOException ie)
		{
			ie.printStackTrace();
		}
	}
	
	public String[] readFromSDcard(String sfilename) 
	{
		String data = "";
		// result[0] holds the state code; "0" is returned both for a missing file and for an empty
		// one.
		String[] result = new String[6];
		String path = Environment.getExternalStorageDirectory().getPath();
		File readFile = new File(path + "/WS/" + sfilename);

		StringBuilder isBody = new StringBuilder();

		try 
		{
			FileInputStream in = new FileInputStream (readFile);
			try {
				byte[] input = new byte[in.available()];
				// an empty file gives an empty buffer, which reads 0 bytes and never -1
				while (in.read(input) > 0)
					isBody.append(new String(input));
			} finally {
				in.close();
			}
		} 
		catch (FileNotFoundException fe) 
		{
			result[0] = "0";
			return result;
		}
		catch (IOException ie)
		{
			// Other read errors are only printed, and whatever was read so far is still parsed
			// below.
			ie.printStackTrace();
		}

		data = isBody.toString();
		if (data.isEmpty()) // an empty file holds no login
		{
			result[0] = "0";
			return result;
		}

		result = getParam(data);

		return result;
	}
	// return an array of string, 0 is login state, the rest are the stored values in order
	public String[] getParam(String data)
	{
		// Six slots: index 0 holds the state and 1 to 5 the values. Unfilled slots stay null, and
		// if index 6 of the data holds none of 1, 2 or 3, even slot 0 stays null.
		String[] result = new String[6];
		// The state digit sits at index 6 and the values start at index 8, so for a body beginning
		// "login=2\n" the digit is 2 and parsing starts just after the newline. The data needs at
		// least 7 characters.
		if (data.charAt(6) == '1') 
		{
			result[0] = "1"; // login state
			String tmp = data.substring(8);
			
			// Splitting on both newline and '=' turns each name=value line into two tokens. The
			// first token of each pair is skipped and the second is stored, so c counts the values
			// kept; state 1 keeps up to three.
			StringTokenizer st = new StringTokenizer(tmp, "\n=");
			int c = 0;
			while (st.hasMoreTokens())
			{
				st.nextToken();
				if (st.hasMoreTokens())
				{
					if (c == 0)
						result[1] = st.nextToken();
					else if (c == 1)
						result[2] = st.nextToken();
					else if (c == 2)
						result[3] = st.nextToken();
					c++;
				}
			}
		}

		if (data.charAt(6) == '2') 
		{
			result[0] = "2"; // login state
			// decrypt account and pwd
			String tmp = data.substring(8);
			
			// The pairing is the same as in state 1, but up to five values are kept.
			StringTokenizer st = new StringTokenizer(tmp, "\n=");
			int c = 0;
			while (st.hasMoreTokens())
			{
				st.nextToken();
				if (st.hasMoreTokens())
				{
					if (c == 0)
						result[1] = st.nextToken();
					else if (c == 1)
						result[2] = st.nextToken();
					else if (c == 2)
						result[3] = st.nextToken();
					else if (c == 3)
						result[4] = st.nextToken();
					else if (c == 4)
						result[5] = st.nextToken();
					c++;
				}
				
			}
			try 
			{
		        // The first and fourth values are the encrypted ones. If either is missing, the
		        // null fails inside Decrypt and control ends in the catch below.
		        result[1] = AES.Decrypt(aes_key, result[1]);
		        result[4] = AES.Decrypt(aes_key, result[4]);
		    } catch (Exception e) {
		        e.printStackTrace();
		        System.out.println("readFromSDcard: decrypt account and pwd error");
		        result[0] = "0"; // no usable login: log in again
		    }
			
		}
		
		if (data.charAt(6) == '3')
		{
			result[0] = "3"; // login state
			String tmp = data.substring(8);
			StringTokenizer st = new StringTokenizer(tmp, "\n=");
			int c = 0;
			while (st.hasMoreTokens())
			{
				st.nextToken();
				if (st.hasMoreTokens())
				{
					if (c == 0)
						result[1] = st.nextToken();
					else if (c == 1)
						result[2] = st.nextToken();
					else if (c == 2)
						result[3] = st.nextToken();
					else if (c == 3)
						result[4] = st.nextToken();
					else if (c == 4)
						result[5] = st.nextToken();
					c++;
				}
			}
		}
		return result;
	}
	
	
	public HttpClient getNewHttpClient() {
	    try {
	        // HTTPS uses the default SSL socket factory with the browser-compatible hostname rule,
	        // and HTTP uses a plain socket factory on port 80.
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        // A thread-safe connection manager lets one client be used by several threads at once.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        // If setup throws, a client with default settings is returned, so callers get a client
	        // rather than an exception.
	        return new DefaultHttpClient();
	    }
	}
	
	// get resourse id by name
	public int getResourseIdByName(String packageName,String className, String name)
	{

	    int id = 0;             
	    try {
	        Class<?> desireClass = null;
	        // get all class from our pkg
	        Class[] classes = Class.forName(packageName + "").getClasses();               
	        for (int i = 0; i < classes.length; i++)
	        {
	            String[] classname = classes[i].getName().split("\\$");
	            if(classname[1].equals(className)){
	                desireClass = classes[i];
	                break;
	            }
	        }
	        // The field is static, so reflection ignores the object passed to getInt. When the
	        // class or the field is not found, 0 is returned.
	        if(desireClass != null) id = desireClass.getField(name).getInt(desireClass);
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
	
	// get url by number
	public String getUrl(int number)
	{
		String[] url = { "https://api.gameportal.example/account/register.json", 		//0
				"https://api.gameportal.example/account/login.json",						//1
				"https://api.gameportal.example/account/logout.json", 					//2
				"https://api.gameportal.example/account/bind.json",						//3
				"https://api.gameportal.example/account/register_express.json",			//4
				
				"https://api.gameportal.example/billing/query_wallet.json",				//5
				"https://api.gameportal.example/billing/charge.json", 					//6
				"https://api.gameportal.example/billing/consume.json",					//7
				"https://api.gameportal.example/billing/query_charge_log.json",			//8
				"https://api.gameportal.example/billing/query_consume_log.json",			//9
				
				"https://api.gameportal.example/portal/get_auth_code.json",				//10
				"https://api.gameportal.example/portal/get_qtxid.json",					//11
				"https://api.gameportal.example/portal/refresh_token.json",				//12	
				"https://member.gameportal.example/MemberAuth/token.aspx",			//13	
				"https://member.gameportal.example/MemberAuth/UserAPI.aspx",				//14	
				
				"https://www.gameportal.example/mobile_payment/google_wallet",			//15							
				"https://api.gameportal.example/account/otp_send.json",					//16	
				"https://api.gameportal.example/account/otp_confirm.json",				//17
				
				"https://api.gameportal.example/billing/google_inapp_create_order.json", //18
				"https://api.gameportal.example/billing/google_inapp_confirm_order.json", //19
				
				"https://api.gameportal.example/games/google_get_app_configs.json", //20
				"https://api.gameportal.example/account/get_user_profile.json", //21
				};
		
		// Indexes 0 to 21 are valid; any other number throws ArrayIndexOutOfBoundsException.
		return url[number];
	}
	
	/**
	 * Mode 1 accepts only letters and digits, including non-ASCII ones, and mode 2 also allows
	 * '@', '.', '-' and '_'. Any other mode, and an empty string, returns true. For example,
	 * "a.b@c" passes mode 2 but fails mode 1.
	 */
	public boolean filter(String s, int method_int)
	{
		if(method_int == 1)
		{
			int len = s.length();
			for(int i = 0; i < len; i++)
			{
				if(!Character.isLetter(s.charAt(i)) && !Character.isDigit(s.charAt(i)) )
					return false;
			}
		}
		else if(method_int == 2)
		{
			int len = s.length();
			for(int i = 0; i < len; i++)
			{
				if(!Character.isLetter(s.charAt(i)) && !Character.isDigit(s.charAt(i)) )
				{
					if(s.charAt(i) != '@' && s.charAt(i) != '.' && s.charAt(i) != '-' && s.charAt(i) != '_')
						return false;
				}
			}
		}
		return true;
	}
}
