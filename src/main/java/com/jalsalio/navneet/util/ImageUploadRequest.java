package com.jalsalio.navneet.util;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.SessionPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Multipart image upload. Both the request body and its content type come from the one entity
 * built in the constructor.
 */
public class ImageUploadRequest extends c.a.a.h_2<String> {

    private c.a.a.j.b_2<String> listener;
    private d.a.a.a.d_2 multipartEntity;

    public ImageUploadRequest(c.a.a.j.a_2 listener, c.a.a.j.b_2<String> listener2, ArrayList<File> imgList, int totalCount, String image_for) {
        // 1 = POST
        super(1, AppConstants.baseUrl+ AppConstants.fileUploadApiPath, listener);
        this.listener = listener2;
        this.multipartEntity = buildMultipartEntity(imgList, totalCount, image_for);
    }

    public ImageUploadRequest(c.a.a.j.a_2 listener, c.a.a.j.b_2<String> listener2, ArrayList<File> imgList, int totalCount, String shopId, String image_for) {
        // 1 = POST
        super(1, AppConstants.baseUrl+ AppConstants.fileUploadApiPath, listener);
        this.listener = listener2;
        this.multipartEntity = buildMultipartEntityWithId(imgList, totalCount, shopId, image_for);
    }

    /**
     * Files are added as parts "image0", "image1", … in list order. numberOfFiles comes from
     * totalCount, not imgList.size(), so the two can differ. An empty list still sends the text
     * fields.
     */
    private d.a.a.a.d_2 buildMultipartEntity(ArrayList<File> imgList, int totalCount, String image_for) {
        d.a.a.a.f.b.k builder = d.a.a.a.f.b.k.g();
        for (int i = 0 ; i < imgList.size(); i++) {
            d.a.a.a.f.b.m.d_2 fileBody = new d.a.a.a.f.b.m.d_2(imgList.get(i));
            builder.b("image"+i, fileBody);
        }
        builder.c("directory","Uploads");
        builder.c("numberOfFiles",String.valueOf(totalCount));
        builder.c("req","108");
        builder.c("un",SessionPreferences.getUserName());
        builder.c("Image_For",image_for);
        return builder.e();
    }

    /**
     * Sends the same fields as buildMultipartEntity plus "outid" with shopId. Keep the field lists
     * of both builders in step.
     */
    private d.a.a.a.d_2 buildMultipartEntityWithId(ArrayList<File> imgList, int totalCount, String shopId, String image_for) {
        d.a.a.a.f.b.k builder = d.a.a.a.f.b.k.g();
        for (int i = 0 ; i < imgList.size(); i++) {
            d.a.a.a.f.b.m.d_2 fileBody = new d.a.a.a.f.b.m.d_2(imgList.get(i));
            builder.b("image"+i, fileBody);
        }
        builder.c("directory","Uploads");
        builder.c("numberOfFiles",String.valueOf(totalCount));
        builder.c("req","108");
        builder.c("un",SessionPreferences.getUserName());
        builder.c("outid", shopId);
        builder.c("Image_For",image_for);
        return builder.e();
    }

    @Override
    protected c.a.a.j<String> F(c.a.a.g_2 response) {
        try {
            // Decodes the response bytes as UTF-8. The catch falls back to the platform default
            // charset.
            String jsonString = new String(response.a,"UTF-8");
            return c.a.a.j.c(jsonString, l());
        } catch (UnsupportedEncodingException e) {
            return c.a.a.j.c(new String(response.a), l());
        }
    }

    @Override
    protected void f(String response) {
        listener.a(response);
    }

    @Override
    public byte[] j() {
        // Writes the whole multipart body into memory. On IOException or OutOfMemoryError it logs
        // the error and returns null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartEntity.writeTo(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            c.a.a.m.c("" + e);
        } catch (OutOfMemoryError er) {
            c.a.a.m.c("" + er);
        }
        return null;
    }

    @Override
    public String k() {
        return multipartEntity.getContentType().getValue();
    }
}
