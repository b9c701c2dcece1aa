/*
 * Reads the saved login data and performs logout. logout_call reads the WSDK file; for any state
 * other than "0" it sends the platform id and session key to a logout endpoint on a background
 * task and clears local data at once, and the task's completion restarts the start activity. For
 * state "0" it clears and restarts directly. logoutClear deletes the portrait and WSDK files,
 * removes entries whose names begin with com.facebook under the app's data folder, and resets
 * HostApp.checked; the state field tells the background task what to send.
 */
package com.veltefen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SDK {
	String state;
	Tool t=new Tool();
	/**
	 * content[0] is the state. Example: {"1","a","b","c"} gives
	 * "state:1\nsoc-user-id:a\nuser-platform-id:b\nsession-key:c". Any other state labels
	 * content[1] as user-id and also reads content[4], so that branch needs at least five entries.
	 */
	public String getPlayerInfo(){
		String playerInformation;
		StringBuilder data=new StringBuilder();
		String[] content = t.readFromSDcard("WSDK");
		if (content[0].equals("1")||content[0].equals("2")){
			data.append("state:").append(content[0]);
			data.append("\nsoc-user-id:").append(content[1]);
			data.append("\nuser-platform-id:").append(content[2]);
			data.append("\nsession-key:").append(content[3]);
			playerInformation=data.toString();
		}
		else{
			data.append("state:").append(content[0]);
			data.append("\nuser-id:").append(content[1]);
			data.append("\naccess-token:").append(content[4]);
			data.append("\nuser-platform-id:").append(content[2]);
			data.append("\nsession-key:").append(content[3]);
			playerInformation=data.toString();
		}
		return playerInformation;
	}
	
	public void logout_call(){
		// Must be set before execute, because doInBackground checks it.
		state="logout";
		String[] content = t.readFromSDcard("WSDK");
		if (!content[0].equals("0")){
			// The request arguments are taken from the array already read, so logoutClear deleting
			// the WSDK file right after does not affect the request; the restart waits for
			// onPostExecute.
			new JsonDLAsync().execute(t.getUrl(2),content[2],content[3]);
			logoutClear();
		}
		else{
			logoutClear();
			logoutRestart();
		}
	} 
	
    void logoutClear(){		//清除登入資料
		String path = Environment.getExternalStorageDirectory().getPath();
		File portrait_file=new File(path+"/WS/"+"Portrait");
		portrait_file.delete();	//清除會員資料裡暫存的portrait檔
		File wsdk_file=new File(path+"/WS/"+"WSDK");
		wsdk_file.delete(); //清除wsdk檔
		File pkg_folder=HostApp.getAppContext().getCacheDir().getParentFile();
		System.out.println("pkg_folder:"+pkg_folder.getName());
		DeleteRecursive(pkg_folder);
		if(((HostApp)HostApp.getAppContext()).startActivity==null)
			{
			System.out.println("No startActivity");
			}
		((HostApp)HostApp.getAppContext()).checked=false;
    }
    /**
     * Clears the application's startActivity before launching it, so a second call returns early
     * until something sets it again. The current activity is finished unless it is the start
     * activity itself.
     */
    void logoutRestart(){	//重新執行HostApp的startActivity
		if(((HostApp)HostApp.getAppContext()).startActivity==null)	// nothing to start again
			return;
    	Intent intent = new Intent();
		intent.setClass(((HostApp)HostApp.getAppContext()).startActivity
				, ((HostApp)HostApp.getAppContext()).startActivity.getClass());
		// NEW_TASK is needed because the launch uses the application context; CLEAR_TOP with
		// SINGLE_TOP brings an existing instance forward and drops everything above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		if(((HostApp)HostApp.getAppContext()).currentActivity!=null)
			if(((HostApp)HostApp.getAppContext()).currentActivity!=((HostApp)HostApp.getAppContext()).startActivity)
				{
				((HostApp)HostApp.getAppContext()).currentActivity.finish(); //結束目前Activity&清空
				((HostApp)HostApp.getAppContext()).currentActivity = null;
				}
		if(((HostApp)HostApp.getAppContext()).startActivity!=null)
			((HostApp)HostApp.getAppContext()).startActivity=null;	
		HostApp.getAppContext().startActivity(intent);	//重新執行startActivity
		System.out.println("startActivity...");	
    }
    
	/**
	 * Children are visited before their parent, so a matching directory is emptied of matching
	 * entries before its own delete. Every directory is walked, but only names starting with
	 * com.facebook are deleted, and a directory that still holds other files stays, since
	 * File.delete fails on a non-empty directory.
	 */
	void DeleteRecursive(File fileOrDirectory) {	//刪除資料夾內com.facebook開頭的檔案
		if (fileOrDirectory.isDirectory()) 
			for (File child : fileOrDirectory.listFiles())
		    DeleteRecursive(child);
		if(fileOrDirectory.getName().startsWith("com.facebook"))
			{
				System.out.println(fileOrDirectory.getAbsolutePath()+fileOrDirectory.getName());
				fileOrDirectory.delete();
			}
		}
	
	private class JsonDLAsync extends AsyncTask<String, Object, JSONObject>{ //傳送SDK 登出api
		
		   private String account,pwd;
	       @Override
	       protected JSONObject doInBackground(String... addr) {
	         JSONObject json=null;
	         if(state.equals("logout")) {
	           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	           nameValuePairs.add(new BasicNameValuePair("user-platform-id", addr[1]));
	           nameValuePairs.add(new BasicNameValuePair("session-key", addr[2]));
	           json=getJSON(addr[0],nameValuePairs,true);
	         }
	         return json;
	       }

	       @Override
	       protected void onPostExecute(JSONObject json) {
	         try {
	        	// Runs on the UI thread and restarts first, whether or not the request succeeded;
	        	// json is null when it failed.
	        	logoutRestart();
	        	if(json!=null){ 
	        		if(state.equals("logout"))
	        		{
	        			Integer.parseInt(json.getString("result-code"));
	        		}
	        	}
	         } catch (JSONException e) {
	           e.printStackTrace();
	         }
	       }

	       private JSONObject getJSON(String URL, List<NameValuePair> nameValuePairs, boolean encrypt_enabled) {
	         JSONObject jsonObj = null;
	         try {
	           String aes_key = "5adc82439f1d465ebf5ec3b0db9fcb95";
	           if (encrypt_enabled) {
	             // 加密時改用.jsonenc介面並加密各參數值
	             if (URL.endsWith(".json"))
	               URL = URL.replace(".json", ".jsonenc");
	             if (nameValuePairs != null) {
	               List<NameValuePair> enc_nameValuePairs = new ArrayList<NameValuePair>(3);
	               for (NameValuePair nvp : nameValuePairs)
	                 enc_nameValuePairs.add(new BasicNameValuePair(nvp.getName(), AES.Encrypt(aes_key, nvp.getValue())));
	               // The caller's list is emptied and the encrypted copy is sent instead, keeping
	               // the names and encrypting only the values.
	               nameValuePairs.clear();
	               nameValuePairs = enc_nameValuePairs;
	             }
	           }
	           HttpClient httpclient = t.getNewHttpClient(); // 定義HttpClient
	           HttpPost httppost = new HttpPost(URL); 							 	// 開啟连结
	           if (nameValuePairs != null)
	             httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	           HttpResponse response = httpclient.execute(httppost);          
	           HttpEntity entity = response.getEntity();
	           if (entity != null) {
	             InputStream instream = entity.getContent();
	             BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
	             String result="";
	             String tmp;
	             while ((tmp = reader.readLine()) != null) {
	               // Lines are joined with no separator, and the joined text is decrypted as one
	               // string before JSON parsing.
	               result=result+tmp;
	             }
	             reader.close();
	             if (encrypt_enabled)
	               result = AES.Decrypt(aes_key, result);
	             System.out.println("SDK HTTP RESPONSE Begin");
	             System.out.println(result);
	             System.out.println("HTTP RESPONSE End");
	             jsonObj = new JSONObject(result);
	             instream.close();
	           }
	           
	         } catch (Exception e) {
	           e.printStackTrace();
	           return null;
	         }
	         return jsonObj;
	       }
	     }

}
