/*
 * Crops, rotates, overlays, scales and saves an Android bitmap held in a single field. The crop
 * and rotate methods replace that field with their result and then return a new wrapper around the
 * same bitmap, so calls can be chained while the original instance also sees each change. resize
 * leaves the field alone. overlay recycles the held bitmap, so the instance it was called on must
 * not be drawn from afterwards. saveToFileSystem writes whatever bitmap is currently held.
 */
package com.rentazo.carnavaldebarranquilla;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageTransform {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageTransform(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    /**
     * Cuts a square whose side is the shorter dimension. When the given offset plus that side
     * would pass the longer edge, a different origin is used instead. For example, an 800x600
     * image with left 100 gives 600+100 <= 800, so the crop is a 600x600 block starting at x 100
     * and y top.
     */
    public ImageTransform square(int top, int left){
        if(this.bitmap.getWidth()>this.bitmap.getHeight()){
            if(bitmap.getHeight()+left>bitmap.getWidth()){
                bitmap = Bitmap.createBitmap(bitmap, top, 0, bitmap.getHeight(), bitmap.getHeight());
            }else{
                bitmap = Bitmap.createBitmap(bitmap, left, top, bitmap.getHeight(), bitmap.getHeight());
            }
        }else{
            if(bitmap.getWidth()+left>bitmap.getHeight()){
                bitmap = Bitmap.createBitmap(bitmap, top, bitmap.getHeight()-bitmap.getWidth(), bitmap.getWidth(), bitmap.getWidth());
            }else{
                bitmap = Bitmap.createBitmap(bitmap, top, left, bitmap.getWidth(), bitmap.getWidth());
            }
        }

        return new ImageTransform(bitmap);
    }

    /**
     * Keeps the full width and the top three quarters of the height, so a 400x800 image becomes
     * 400x600. The int cast drops any fractional row.
     */
    public ImageTransform square(){
        bitmap= Bitmap.createBitmap(getBitmap(), 0, 0, getBitmap().getWidth(), (int) (getBitmap().getHeight()-getBitmap().getHeight()*.25));
        return new ImageTransform(bitmap);
    }


    public ImageTransform rotateToPortrait(boolean rotateX,boolean rotateY,boolean rotateZ){
        Matrix matrix = new Matrix();
        Camera mCamera = new Camera();
        // A flag set to true adds a 180-degree turn around that axis. The 90-degree rotation below
        // is applied after it.
        mCamera.rotate(rotateX?180:0, rotateY?180:0, rotateZ?180:0);
        mCamera.getMatrix(matrix);
        matrix.postRotate(90);

        // The 90-degree turn swaps width and height, so an 800x600 source yields a 600x800 bitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return new ImageTransform(bitmap);
    }


    public ImageTransform overlay(Bitmap overlay, int width, int height, int left, int top){
        Bitmap bmOverlay;
        try {
            // The new canvas takes the caller's size, so any part of either image outside width x
            // height is clipped. Any failure prints the trace and returns null.
            bmOverlay = Bitmap.createBitmap(width, height, getBitmap().getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(getBitmap(), 0, 0, null);
            canvas.drawBitmap(overlay, left, top, null);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new ImageTransform(bmOverlay);
    }

    public ImageTransform resize(int height, int width){
        return new ImageTransform(Bitmap.createScaledBitmap(getBitmap(), width, height, false));
    }


    public String saveToFileSystem( String fileName) {
        String filePath;
        try {
            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera/";
            File dir = new File(folderPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            filePath= folderPath +fileName;
            FileOutputStream fos = new FileOutputStream(filePath);
            // Quality 100 is the JPEG maximum. The method returns the full file path, or null if
            // any step threw.
            getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("Could not save",e.getLocalizedMessage());
            return  null;
        }
        return filePath;
    }

}
