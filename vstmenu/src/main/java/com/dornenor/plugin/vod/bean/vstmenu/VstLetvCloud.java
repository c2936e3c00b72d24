/*
 * Fetches video details for a uuid and vuid pair from a remote JSON service and exposes four
 * playable links with their definitions. initFromWebUrl pulls the uu= and vu= values out of a web
 * URL. The two-argument parseJsonVstLeCloud builds the request and passes the response to the
 * string parser, which fills the instance fields and the two static lists. Because link and
 * definition are static, every instance's getLinkList and getDefinitionList return whatever the
 * most recent parse left there.
 */
package com.dornenor.plugin.vod.bean.vstmenu;

import android.util.Base64;

import com.dornenor.plugin.vod.api.linktype.IWebUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VstLetvCloud implements IWebUrl {
	private static final long serialVersionUID = 1L;
    private static final int FADE_OUT = 0;
    /**
     * Shared by all instances and cleared at the start of each parse, so the lists hold only the
     * latest response's URLs.
     */
    public static List<String> link = new ArrayList<String>();
	public static List<String> definition = new ArrayList<String>();
	public String Uuid = null;
	public String Vuid = null;
	public String code = null;
	public String message = null;
	public String total = null;
	public String user_id = null;
	public String video_id = null;
	public String media_id = null;
	public String default_play = null;
	public String video_duration = null;
	public String video_name = null;

	public VstLetvCloud() {
	}


	/**
	 * On a JSONException this logs and still returns the new object: fields read before the
	 * failing key are set, later ones stay null, and the lists keep only the entries added before
	 * the failure.
	 */
	public static VstLetvCloud parseJsonVstLeCloud(String strResult) {
		VstLetvCloud vstLetvCloud = new VstLetvCloud();

		try {
			link.clear();
			definition.clear();
			JSONObject jsonObj = new JSONObject(strResult);
			vstLetvCloud.code = jsonObj.getString("code");
			vstLetvCloud.message = jsonObj.getString("message");
			vstLetvCloud.total = jsonObj.getString("total");
            // Every value below comes from data.video_list, and a missing key there raises
            // JSONException and ends parsing.
            JSONObject video_list = jsonObj.getJSONObject("data").getJSONObject("video_list");
			vstLetvCloud.user_id = video_list.getString("user_id");
			vstLetvCloud.video_id = video_list.getString("video_id");
			vstLetvCloud.media_id = video_list.getString("media_id");
			vstLetvCloud.default_play = video_list.getString("default_play");
			vstLetvCloud.video_duration = video_list.getString("video_duration");
			vstLetvCloud.video_name = video_list.getString("video_name");

			// Entry i of link and entry i of definition come from the same video_N, so the two
			// lists stay index-aligned: the definition is read before either list grows.
			JSONObject video_1 = video_list.getJSONObject("video_1");
			String tmpString = video_1.getString("main_url");
	        // main_url arrives Base64-encoded, so it is decoded to bytes and turned into a string
	        // with the platform default charset.
	        String decodedUrl = new String(Base64.decode(tmpString, Base64.DEFAULT));
	        definition.add(video_1.getString("definition"));
		    link.add(decodedUrl);
		    
	        JSONObject video_2 = video_list.getJSONObject("video_2");
			tmpString = video_2.getString("main_url");
	        decodedUrl = new String(Base64.decode(tmpString, Base64.DEFAULT));
	        definition.add(video_2.getString("definition"));
	        link.add(decodedUrl);
	        
	        JSONObject video_3 = video_list.getJSONObject("video_3");
			tmpString = video_3.getString("main_url");
	        decodedUrl = new String(Base64.decode(tmpString, Base64.DEFAULT));
	        definition.add(video_3.getString("definition"));
	        link.add(decodedUrl);
	        
	        // Exactly four entries, video_1 to video_4, are read, and a response lacking any of
	        // them stops at that point.
	        JSONObject video_4 = video_list.getJSONObject("video_4");
			tmpString = video_4.getString("main_url");
	        decodedUrl = new String(Base64.decode(tmpString, Base64.DEFAULT));
	        definition.add(video_4.getString("definition"));
	        link.add(decodedUrl);
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}

		return vstLetvCloud;
	}
	
	public static VstLetvCloud parseJsonVstLeCloud(String uuid, String vuid) {
		String page_url = "";
        // Only this one uuid gets a non-empty page_url; every other uuid sends an empty page_url
        // parameter.
        if("2d8c027396".equals(uuid)) {
        	page_url = "http://www.acfun.tv/";
        }
		String url = "http://api.letvcloud.com/gpc.php?page_url=%s&cf=ios&sign=signxxxxx&ver=2.0&format=json&vu=%s&uu=%s";
        // The three %s slots take page_url, vuid and uuid in that order, matching page_url=, vu=
        // and uu=.
        String strResult = VstConstants.connServerForResult(String.format(url, page_url, vuid, uuid));
		return parseJsonVstLeCloud(strResult);
	}


    @Override
	public List<String> getDefinitionList() {
		return definition;
	}

	@Override
	public List<String> getLinkList() {
		return link;
	}

	@Override
	public boolean initFromWebUrl(String webUrl) {
        String uuid = getId(webUrl, "uu=");
        String vuid = getId(webUrl, "vu=");
        // The returned object is discarded, so callers read the results through the static lists
        // via getLinkList and getDefinitionList. The method returns false whatever the outcome.
        parseJsonVstLeCloud(uuid, vuid);
		return false;
	}
	
    // Returns the value following idlink in the '&'-separated link, or null if not found.
    private static String getId(String linkString, String idlink) {
        // Example: for "a=1&uu=xyz&vu=k9" and "uu=", the segment "uu=xyz" splits into an empty
        // string and "xyz", so "xyz" is returned.
        String[] linkstrings = linkString.split("&");
        String resid = null;
        for (int i = 0; i < linkstrings.length; i++)
        {
            if (linkstrings[i].contains(idlink))
            {
                String[] parts = (linkstrings[i].split(idlink));
                for (int j = 0; j < parts.length; j++)
                {
                    // Only a segment that splits into exactly two parts yields a value; otherwise
                    // the search moves on to the next segment.
                    if (linkstrings[i].contains(idlink) && parts.length == 2)
                    {
                        resid = parts[parts.length - 1];
                        return resid;
                    }
                }
            }
        }
        return resid;
    }
}
