/*
 * Application subclass holding process-wide photo state: a photo Uri and a saved flag, each with
 * plain accessors, so any component of the app can share them.
 */
package com.syvinia.fotokam;

import android.app.Application;
import android.net.Uri;

public class FotoKam extends Application  {

    /**
     * Stays null until setPhotoUri is called, and the saved flag starts false.
     */
    private Uri photoUri;
    private boolean photoSaved;

    private String pendingName = null;



    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setPhotoSaved(boolean photoSaved) {
        this.photoSaved = photoSaved;
    }

    public boolean getPhotoSaved() {
        return photoSaved;
    }



    @Override
    public void onCreate() {
        super.onCreate();

    }

}
