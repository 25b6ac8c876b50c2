/*
 * Builds and exports a square photo collage. onCreate sets up the editor, sizes the output from
 * the heap and runs a first onEditEvent. onEditEvent files the selected paths into photoPositions
 * under fresh ids, picks a TileLayout by photo count and the chosen frame, and starts
 * PhotoViewsUpdateTask. onPrepareFrame and onPreparePhotos place the frame and the photo views
 * from tileLayout, padding and the frame's scale factor. onItemClick routes toolbar list clicks by
 * adapter id, and getBaseBitmap draws photos, frame and stickers onto a collageSize bitmap and
 * saves it.
 */
package com.syvinia.fotokam;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.syvinia.graphics.BitmapPaint;
import com.syvinia.graphics.DragHandle;
import com.syvinia.graphics.TileLayout;
import com.syvinia.graphics.collage.TileRect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class Grid extends GridEditActivity {

    private final String backgroundDir = "grid_backgrounds";

    // Picks the output image size and the tile padding from the available heap.
	private void chooseOutputSize() {
        // maxMemory is in bytes, so this is whole MiB. For example, a 50 MiB heap skips the first
        // three branches and gets 960 px with padding 9, so padding stays near 1% of the size.
        long memoryMbAvailable = Runtime.getRuntime().maxMemory() / 1048576L;
        if (memoryMbAvailable <= 16) {
            AppState.collageSize = 600;
            padding = 6;
        } else if (memoryMbAvailable <= 32) {
            AppState.collageSize = 700;
            padding = 7;
        } else if (memoryMbAvailable <= 48) {
            AppState.collageSize = 800;
            padding = 8;
        } else if (memoryMbAvailable <= 64) {
            AppState.collageSize = 960;
            padding = 9;
        } else if (memoryMbAvailable > 64) {
            AppState.collageSize = 1200;
            padding = 12;
        }

	}

    @Override
    public void onEditEvent(PhotoAction action) {
        assetLoader.forceGc();

        // Nothing is added and the layout is not rebuilt if either collection is missing.
        if (photoPositions == null || AppState.selectedPaths == null)
            return;



        Random randomGenerator = new Random();

        int itemsAdded = 1;

        for (String path : (ArrayList<String>) AppState.selectedPaths) {

                // Id = time of day as HHmmssSSS plus a random 0..999 plus itemsAdded. At
                // 14:05:07.123 with random 10 and the first path, that is 140507123 + 10 + 1 =
                // 140507134. The largest value, about 236 million, fits in an int.
                int identifier = Integer.parseInt(
                        new SimpleDateFormat("HHmmssSSS", Locale.US).format(new Date()))
                                + (randomGenerator.nextInt(1000) + itemsAdded);
                // An id already taken, in this batch or an earlier one, moves on to a free one.
                while (photoPositions.containsKey(identifier)) identifier++;

                photoPositions.put(identifier, path);
                itemsAdded++;
        }


        // The count includes paths from earlier events, because photoPositions is never cleared here.
        int count = photoPositions.size();



        // Clearing prevents a later event from re-adding the same paths. A CHANGE_FRAME event
        // therefore adds nothing and only rebuilds the layout for the existing count.
        AppState.selectedPaths.clear();

        if (count != 0) {

            // One photo always uses single variant 0, and two to five use pendingIndex as the
            // layout variant. For example, three photos with frame 2 selected give layoutThirds of
            // variant 2, while six or more fall back to a single tile.
            switch (count) {
                case 1:
                    tileLayout = new TileLayout(0, padding, AppState.collageSize).layoutSingle();
                    break;
                case 2:
                    tileLayout = new TileLayout(pendingIndex, padding, AppState.collageSize).layoutHalves();
                    break;
                case 3:
                    tileLayout = new TileLayout(pendingIndex, padding, AppState.collageSize).layoutThirds();
                    break;
                case 4:
                    tileLayout = new TileLayout(pendingIndex, padding, AppState.collageSize).layoutFours();
                    break;
                case 5:
                    tileLayout = new TileLayout(pendingIndex, padding, AppState.collageSize).layoutFives();
                    break;
                default:
                    tileLayout = new TileLayout(0, padding, AppState.collageSize).layoutSingle();
                    break;
            }

            // The views are rebuilt asynchronously, so this method returns before the task has
            // run.
            new PhotoViewsUpdateTask(this).execute(action);
        }
    }

    @Override
    protected int maxDecodeSize(int requestedSize) {
        // Integer arithmetic: with collageSize 1200 and requestedSize 300, 1200*5/4 = 1500, and
        // 1500/300 = 5. A requestedSize above 1500 gives 0, and 0 throws ArithmeticException.
        return AppState.collageSize * 5 / 4 / requestedSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        onSetup();
        initEditor();
        setupToolbar(false);
        initImageLoaders();
        // -1 matches no border position, so the first click on any item in list 2711 passes its
        // inequality check.
        sectionOneIndex = -1;
        // Must run before onEditEvent, because the layouts built there read collageSize and padding.
        chooseOutputSize();

        // Extra-large screens are forced to landscape and set isBordered, which switches
        // getBaseBitmap to the centring formula based on the longer and shorter screen sides.
        if (AppState.getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isBordered = true;
        }

        // FIRST_ADD builds the initial collage from whatever AppState.selectedPaths holds.
        onEditEvent(PhotoAction.FIRST_ADD);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each case resets the list's item backgrounds and marks the clicked view, so only one
        // item looks selected.
        switch (adapterView.getId()) {
            case 229:

                synchronized (lock) {
                    overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);

                    view.setBackgroundResource(R.drawable.item_selected);
                    selectedItemIndex = i;

                    addTextSticker();

                    System.gc();
                }

                return;

            case 2111:

                // Position 0 of the sticker list opens the texture list instead of adding a
                // sticker.
                if (i == 0) {
                    showTextureList();
                } else {
                    overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);
                    view.setBackgroundResource(R.drawable.item_selected);

                    if (stickerItems != null) {
                        // stickerItems is keyed by list position, and a position with no entry
                        // adds nothing.
                        EffectParams params = (EffectParams) stickerItems.get(i);
                        if (params != null) {
                            Bitmap bmp = assetLoader.loadAssetBitmap(params.label);
                            if (bmp != null) {
                                addStickerFromBitmap(bmp, 1, false, null);
                                refreshViews();
                            }
                        }
                    }
                }

                return;

            case 404:

                synchronized (lock) {
                    overlayView.resetItemBackgrounds(adapterView, R.drawable.filter_item_normal);

                    view.setBackgroundResource(R.drawable.item_selected);
                    selectedItemIndex = i;

                    applyAction(i, EditAction.APPLY_FILTER);

                    System.gc();
                }

                return;

            case 2608:

                synchronized (lock) {
                    overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);
                    view.setBackgroundResource(R.drawable.item_selected);
                    lastSelectedId = i;

                    showStickerCategory(i);

                    System.gc();
                }

                return;

            case 2811:

                // isBusy is set here, and frame clicks are ignored until it is cleared
                // again. Clicking the current frame does nothing.
                if (sectionTwoIndex != i && !isBusy) {

                    // The flag blocks further frame clicks until something clears it, presumably
                    // after the rebuild triggered below.
                    isBusy = true;

                    overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);
                    view.setBackgroundResource(R.drawable.item_selected);

                    sectionTwoIndex = i;
                    // onEditEvent reads pendingIndex to choose the layout variant for two to five
                    // photos.
                    pendingIndex = sectionTwoIndex;

                    onEditEvent(PhotoAction.CHANGE_FRAME);

                    System.gc();
                }
                return;

            case 2711:
                // Reclicking the current border skips reloading its bitmap.
                if (sectionOneIndex != i) {

                    synchronized (lock) {
                        overlayView.resetItemBackgrounds(adapterView, R.drawable.item_no_text_normal);
                        view.setBackgroundResource(R.drawable.item_selected);

                        sectionOneIndex = i;

                        if (stickerItems != null) {
                            EffectParams params = (EffectParams) stickerItems.get(sectionOneIndex);
                            if (params != null) {
                                // Entries filled by onPrepareBorder carry assetPath, which is
                                // loaded here as the frame border.
                                collageFrame.setBorderBitmap(assetLoader.loadAssetBitmap(params.assetPath));
                                collageFrame.invalidate();
                            }
                        }

                        System.gc();
                    }
                }

                return;
        }
    }

    @Override
	protected void onPrepareFrame() {

        // The frame and highlight views are built only once. Later calls just push the new tile
        // layout into the existing collageFrame.
        if (collageFrame == null) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            collageFrame = new FrameView(this);
            collageFrame.setLayoutParams(layoutParams);

            highlightView = new CropOverlayView(this);
            highlightView.setLayoutParams(layoutParams);

            // In landscape the height is passed first and the flag is true, so both views receive
            // the dimensions in swapped order.
            int orientation = getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                collageFrame.layoutFrame(screenHeight, screenWidth, padding, true);
                highlightView.fitToSquare(screenHeight, screenWidth, padding, true);
            } else {
                collageFrame.layoutFrame(screenWidth, screenHeight, padding, false);
                highlightView.fitToSquare(screenWidth, screenHeight, padding, false);
            }


            // Each holder is emptied first, so it holds exactly one frame or highlight view.
            RelativeLayout frameHolder = (RelativeLayout) findViewById(R.id.frame_collage);

            if (frameHolder != null) {
                frameHolder.removeAllViews();
                frameHolder.addView(collageFrame);
            } 

            RelativeLayout selectedHolder = (RelativeLayout) findViewById(R.id.selected_holder);

            if (selectedHolder != null) {
                selectedHolder.removeAllViews();
                selectedHolder.addView(highlightView);
            } 
        }
        
        // This runs on every call, so a new layout from onEditEvent replaces the frame's tiles
        // without rebuilding the views.
        collageFrame.setRectArray(tileLayout);
        collageFrame.invalidate();
	}

    @Override
	protected void onPreparePhotos() {

        if (photoViews != null) {

            RelativeLayout photosHolder = (RelativeLayout) findViewById(R.id.photos_holder);

            // All photo views are removed and re-added each call, so none is left over from the
            // previous layout.
            photosHolder.removeAllViews();

            int index = 0;

            // scaleFactor converts collage pixels to screen pixels, and offset is the padding in
            // screen pixels.
            float scaleFactor = collageFrame.getScaleFactor();

            int offset = (int) (padding * scaleFactor);

            // index counts only views actually placed, and pairs each view in photoViews'
            // iteration order with the rect at that position.
            for (Integer integer : photoViews.keySet()) {

                TransformableImageView transformImgView = photoViews.get(integer);
                TileRect rect = tileLayout.rects.get(index);

                if (rect != null && transformImgView != null) {

                    transformImgView.setMyRect(rect);

                    // A selectedIndex of 0 means none has been chosen, so the first placed view
                    // becomes selected.
                    if (selectedIndex == 0)
                        selectedIndex = transformImgView.getViewId();

                    if (index == 0)
                        moveHighlight(transformImgView);

                    // Example: collageSize 1200, scale 0.5, padding 12 gives offset 6. A rect from
                    // left 12 to right 594 gives paddL = 6 - 6 = 0 and paddR = 600 - 297 - 24 =
                    // 279.
                    int paddL = (int) (rect.left * scaleFactor - offset);
                    int paddT = (int) (rect.top * scaleFactor - offset);
                    int paddR = (int) (AppState.collageSize * scaleFactor
                            - rect.right * scaleFactor - offset * 4);
                    int paddB = (int) (AppState.collageSize * scaleFactor
                            - rect.bottom * scaleFactor - offset * 4);

                    // The frame extends offset past the tile on each side. For the example tile,
                    // 582 * 0.5 + 12 = 303.
                    int frameW = (int) (rect.width() * scaleFactor + offset * 2);
                    int frameH = (int) (rect.height() * scaleFactor + offset * 2);

                    float sourceW = transformImgView.getmBitmapWidth();
                    float sourceH = transformImgView.getmBitmapHeight();

                    float neededScale = 1.0f;

                    // The larger ratio makes the bitmap cover both sides. For a 303x303 frame and
                    // a 200x400 bitmap, the ratios are 1.515 and 0.757, so 1.515 is chosen.
                    if (frameW / sourceW > frameH / sourceH) {
                        neededScale = frameW / sourceW;
                    } else {
                        neededScale = frameH / sourceH;
                    }

                    // The unscaled bitmap is centred in the frame, and negative offsets mean it
                    // overhangs.
                    transformImgView.setmPosX((frameW - sourceW) / 2.0f);
                    transformImgView.setmPosY((frameH - sourceH) / 2.0f);

                    // Only enlarging is applied, so a bitmap already bigger than its frame keeps
                    // its current scale.
                    if (neededScale > 1) {
                        transformImgView.setScale(neededScale);
                    }

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frameW, frameH);
                    layoutParams.setMargins(paddL, paddT, paddR, paddB);

                    transformImgView.setLayoutParams(layoutParams);

                    photosHolder.addView(transformImgView);

                    index++;
                }

            }
        }

	}

    @Override
	protected void onPrepareBorder() {
        ArrayList<String> assetFiles = assetLoader.listAssets(this, backgroundDir);
        
        if (assetFiles == null || assetFiles.size() <= 0)
            return;  
        
        for (int i = 0; i < assetFiles.size(); i++) {

            EffectParams params = new EffectParams();
            params.kind = i;
            params.assetPath = backgroundDir + "/" + assetFiles.get(i);
            stickerItems.put(params.kind, params);
        }

	}

    @Override
    protected void onPrepareAdd() {
        PhotoPickerDialog dialog = new PhotoPickerDialog(this);
        dialog.setGrid(this);
        dialog.show();
    }

    @Override
	protected Bitmap getBaseBitmap() {

        // Returns null and saves nothing if any needed object is missing.
        if (photoViews == null || stickers == null || tileLayout == null
                || collageFrame == null || assetLoader == null)
            return null;

        BitmapPaint paint = new BitmapPaint();

        float scaleFactor = collageFrame.getScaleFactor();

        float posX = collageFrame.getmPosX();
        float posY = collageFrame.getmPosY();

        // At collageSize 1200 this ARGB_8888 bitmap takes 1200*1200*4 = 5,760,000 bytes.
        Bitmap mainBitmap = Bitmap.createBitmap(AppState.collageSize,
                AppState.collageSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mainBitmap);

        canvas.drawColor(Color.WHITE);

        canvas.save();
        // Scaling by 1/scaleFactor about the centre, then shifting by the frame's position, maps
        // screen coordinates back into output pixels.
        canvas.scale(1 / scaleFactor, 1.0f / scaleFactor, AppState.collageSize / 2.0f,
                AppState.collageSize / 2.0f);
        canvas.translate(-posX, -posY);


        for (Integer viewIndex : photoViews.keySet()) {
            TransformableImageView transformableView = photoViews.get(viewIndex);

            if (transformableView != null) {
                TileRect transformRect = transformableView.getRect();

                if (transformRect != null) {

                    Bitmap bmp = transformableView.renderBitmap(scaleFactor, padding);

                    canvas.save();

                    // Each tile goes to its screen position plus the margin that centres the
                    // collage. In bordered mode the longer screen side counts as width and the
                    // shorter as height, and in both modes 2*barHeight is taken off the height and
                    // padding is added.
                    if (isBordered) {
                        canvas.translate(transformRect.left
                                * scaleFactor + (Math.max(screenWidth, screenHeight) 
                                        - AppState.collageSize * scaleFactor) / 2.0f, transformRect.top
                                * scaleFactor + (Math.min(screenWidth, screenHeight) - 2*AppState.barHeight
                                        - AppState.collageSize * scaleFactor + padding) / 2.0f);
                    } else {
                        canvas.translate(transformRect.left
                                * scaleFactor + (screenWidth - AppState.collageSize
                                        * scaleFactor) / 2.0f, transformRect.top
                                * scaleFactor + (screenHeight - 2*AppState.barHeight
                                        - AppState.collageSize * scaleFactor + padding) / 2.0f);
                    }

                    // Each photo is drawn at the translated origin, and the restore returns to the
                    // shared outer transform for the next photo.
                    canvas.drawBitmap(bmp, 0, 0, paint);
                    canvas.restore();
                }
            }


        }

        // With the transform undone, the frame bitmap is drawn unscaled at the output origin.
        canvas.restore();

        Bitmap frameBitmap = collageFrame.getFrameBitmap();

        canvas.drawBitmap(frameBitmap, 0, 0, paint);

        // The same mapping is applied again for stickers without a save, so it stays in effect to
        // the end.
        canvas.scale(1 / scaleFactor, 1.0f / scaleFactor, AppState.collageSize / 2.0f,
                AppState.collageSize / 2.0f);
        canvas.translate(-posX, -posY);

        for (Integer viewIndex : (Set<Integer>) stickers.keySet()) {

            // The close, scale and flip handle views live in stickers too, but are controls rather
            // than content.
            if (viewIndex == closeButtonId) continue;
            if (viewIndex == scaleButtonId) continue;
            if (viewIndex == flipButtonId) continue;

            TouchImageView touchView = (TouchImageView) stickers.get(viewIndex);

            if (touchView != null) {

                DragHandle params = touchView.getAllParams();

                if (params != null) {

                    // The destination is the bitmap's own size, so only the canvas transforms
                    // resize it. They act on the bitmap in reverse order: flip, scale, rotate,
                    // then translate.
                    Rect rect = new Rect(0, 0, params.bitmap.getWidth(), params.bitmap.getHeight());

                    canvas.save();

                    canvas.translate(params.posX, params.posY);

                    canvas.rotate(params.rotation, params.rotatePivotX,
                            params.rotatePivotY);
                    canvas.scale(params.scale, params.scale,
                            params.scalePivotX, params.scalePivotY);
                    // A sticker mirrored on screen is mirrored about its centre here too.
                    if (params.flipped) {
                        canvas.scale(params.flipScaleX, params.flipScaleY,
                                params.bitmap.getWidth() / 2.0f, params.bitmap.getHeight() / 2.0f);
                    }

                    canvas.drawBitmap(params.bitmap, null, rect, paint);

                    canvas.restore();
                }
            }
        }

        // Only frameBitmap is recycled; mainBitmap is saved and returned.
        frameBitmap.recycle();

        assetLoader.forceGc(); 

        // The name is "IMG_" plus the date and time to the second, so two saves within the same
        // second get the same name.
        String photoName = new StringBuilder("IMG_")
                .append(new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date()).toString())
                .toString();

        // The bitmap is saved through the content resolver under the app's name.
        photoPath = assetLoader.saveBitmap(mainBitmap, photoName, getContentResolver(),
                getString(R.string.app_name));

        // The saved path is stored in photoPath, and the bitmap itself is returned to the caller.
        return mainBitmap;
    }
}
