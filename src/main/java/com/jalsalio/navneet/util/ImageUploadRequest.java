/*
 * A Volley POST to the file upload endpoint, with a multipart form body that holds the given image
 * files and fixed text fields. The constructor builds the multipart entity once. getBody
 * serializes that entity and getBodyContentType supplies its content type. The server's reply is
 * decoded as a string and passed to the listener. The second constructor also adds an outid field.
 */
package com.jalsalio.navneet.util;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.SessionPreferences;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ImageUploadRequest extends Request<String> {

    private Response.Listener<String> listener;
    private HttpEntity multipartEntity;

    public ImageUploadRequest(Response.ErrorListener errorListener, Response.Listener<String> listener, ArrayList<File> imgList, int totalCount, String image_for) {
        super(Request.Method.POST, AppConstants.baseUrl+ AppConstants.fileUploadApiPath, errorListener);
        this.listener = listener;
        this.multipartEntity = buildMultipartEntity(imgList, totalCount, image_for);
    }

    public ImageUploadRequest(Response.ErrorListener errorListener, Response.Listener<String> listener, ArrayList<File> imgList, int totalCount, String shopId, String image_for) {
        super(Request.Method.POST, AppConstants.baseUrl+ AppConstants.fileUploadApiPath, errorListener);
        this.listener = listener;
        this.multipartEntity = buildMultipartEntityWithId(imgList, totalCount, shopId, image_for);
    }

    private HttpEntity buildMultipartEntity(ArrayList<File> imgList, int totalCount, String image_for) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Files are sent as parts named image0, image1 and so on, in list order.
        for (int i = 0 ; i < imgList.size(); i++) {
            FileBody fileBody = new FileBody(imgList.get(i));
            builder.addPart("image"+i, fileBody);
        }
        builder.addTextBody("directory","Uploads");
        // numberOfFiles carries totalCount as given, whatever the number of files in imgList.
        builder.addTextBody("numberOfFiles",String.valueOf(totalCount));
        builder.addTextBody("req","108");
        // The user name is read from SessionPreferences when the request is built, not when it is
        // sent.
        builder.addTextBody("un",SessionPreferences.getUserName());
        builder.addTextBody("Image_For",image_for);
        return builder.build();
    }

    private HttpEntity buildMultipartEntityWithId(ArrayList<File> imgList, int totalCount, String shopId, String image_for) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (int i = 0 ; i < imgList.size(); i++) {
            FileBody fileBody = new FileBody(imgList.get(i));
            builder.addPart("image"+i, fileBody);
        }
        builder.addTextBody("directory","Uploads");
        builder.addTextBody("numberOfFiles",String.valueOf(totalCount));
        builder.addTextBody("req","108");
        builder.addTextBody("un",SessionPreferences.getUserName());
        builder.addTextBody("outid", shopId);
        builder.addTextBody("Image_For",image_for);
        return builder.build();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,"UTF-8");
            // Decodes the body as UTF-8, and falls back to the platform default charset if UTF-8
            // is unsupported.
            return Response.success(jsonString, getCacheEntry());
        } catch (UnsupportedEncodingException e) {
            return Response.success(new String(response.data), getCacheEntry());
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // Writes the whole multipart body into memory. On IOException or OutOfMemoryError it logs
        // the error and throws a RuntimeException so the request fails with an error.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartEntity.writeTo(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            VolleyLog.e("" + e);
            throw new RuntimeException(e);
        } catch (OutOfMemoryError er) {
            VolleyLog.e("" + er);
            throw new RuntimeException(er);
        }
    }

    @Override
    public String getBodyContentType() {
        // The multipart content type includes the boundary string written by getBody, so both must
        // come from the same entity.
        return multipartEntity.getContentType().getValue();
    }
}
