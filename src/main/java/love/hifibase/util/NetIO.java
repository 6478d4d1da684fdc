/*
 * Small network helpers. wget reads a URL as UTF-8 text line by line. asyncWGET runs wget on an
 * AsyncTask and discards the result. uploadProductDetails reads a whole file through
 * getBytesFromInputStream, posts it as a multipart form with the Apache HTTP client, and logs the
 * response body.
 */
package love.hifibase.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class NetIO {



    /**
     * Returns the body with "\n" after every line, "" for an empty body, or null if connecting or
     * reading throws an IOException.
     */
    public static String wget(Context ctx, String url) {

        String s = null;
        BufferedReader is = null;

        try{
            URL myURL = new URL(url);
            URLConnection myURLConnection = myURL.openConnection(); //open a url
            myURLConnection.connect();
            is = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream(), "UTF8"));		    	//get an input stream from the connection
            s = "";
            String istr;
            while ((istr = is.readLine()) != null) { //read the data 
                // readLine strips line terminators, so "a\r\nb" comes back as "a\nb\n".
                s += istr + "\n";

            }

        }catch (IOException e) {
            Util.logException(e);
            s = null;
        } finally {
            // closing the reader closes the connection's stream
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
        return s;
    }


    /**
     * Fire-and-forget: the downloaded text is dropped, so this is only useful for the request
     * itself.
     */
    public static void asyncWGET(final Context ctx, final String url) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                wget(ctx, url);
                return null;
            }
        }.execute();
    }

    public static void uploadProductDetails(String fp,String f,String url) {

        try {
            InputStream is = new FileInputStream(new File(fp));
            try {

                byte[] b = getBytesFromInputStream(is);
                // The file stream is closed as soon as its bytes are in memory, before any network
                // work starts.
                is.close();
                HttpClient httpClient = new DefaultHttpClient();


                // The User-Agent header is copied from the http.agent system property.
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                        System.getProperty("http.agent"));

                HttpPost post = new HttpPost(url);
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);


                // The file part is named "out2." followed by the current time in milliseconds, so
                // repeated uploads get distinct names.
                ByteArrayBody bab = new ByteArrayBody(b,"out2."+System.currentTimeMillis());
                reqEntity.addPart("file",bab);





                // A second form field "p" is sent with the file.
                FormBodyPart p = new FormBodyPart("p", new StringBody("thepa"));

                reqEntity.addPart(p);

                post.setEntity(reqEntity);




                ResponseHandler<String> handler = new BasicResponseHandler();
                String responseBody = httpClient.execute(post,handler);

                Util.log(responseBody);




            } catch (IOException e) {
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Copies the stream in 65535-byte chunks until read returns -1. It returns null if a read
     * fails and leaves closing the stream to the caller.
     */
    public static byte[] getBytesFromInputStream(InputStream is) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[0xFFFF];

            for (int len; (len = is.read(buffer)) != -1;)
                os.write(buffer, 0, len);

            os.flush();

            return os.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
