package com.quatatra.jti.Horeca.Handler;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class JsonHandler {

    String apiurl = "http://203.0.113.10:714/api/Main/";

    String link = "http://graph.facebook.com/sample.user";

    //Connect and get the json using this method
    public static String GET(String url) {

        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while ((line = bufferedReader.readLine()) != null)
                    result += line;

                inputStream.close();
            } else
                result = "";

        } catch (Exception e) {
            // getLocalizedMessage can be null, and Log.d throws on a null message.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            // A failed request gives "", never the part of a response read before the failure.
            result = "";
            IOUtils.closeQuietly(inputStream);
        }

        return result;
    }
}
