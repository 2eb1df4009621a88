/*
 * Keeps one shared instance that tracks the images of an editing screen: network URLs already
 * uploaded in IMAGES and locally picked photos in IMAGES_SELECTED. Each new local path is passed
 * to ImageUtils.compress with 600 by 600 bounds and uploaded on a one-thread executor. The
 * resulting local-to-network mapping is cached in a static map. init and reset replace both the
 * executor and the pending counter, so tasks from an earlier session no longer fire the callback.
 * getUploadedImages merges the network URLs with the mapped results of finished photos.
 */
package com.cylarel.gch.utils;

import android.content.Context;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.cylarel.gch.adapter.photo.ChoosePhotoListAdapter;
import com.cylarel.gch.service.UpyunService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ImagesUploader {
    
    static  final float WIDTH = 600;
    static  final float HEIGHT = 600;

    /**
     * Outlives init and reset, so a path uploaded in an earlier session is not uploaded again;
     * synchronized because the worker writes it while other threads read it.
     */
    static final Map<String, String> URI_NETWORK_IMAGE_MAPS = Collections.synchronizedMap(new HashMap<String, String>());
    
    /**
     * A single worker runs uploads one after another in submission order; after shutdownNow it is
     * replaced rather than reused.
     */
    static             ExecutorService THREAD_POOL                 = Executors
                                                                           .newFixedThreadPool(1);
    private static     ImagesUploader instance = new ImagesUploader();

    private            List<String>    IMAGES                      = new ArrayList<String>();

    private            List<PhotoInfo> IMAGES_SELECTED             = new ArrayList<PhotoInfo>();
    /**
     * Counts uploads submitted but not finished; init and reset install a new instance instead of
     * zeroing it, which lets running tasks detect that they belong to a stale session.
     */
    private volatile AtomicInteger     IMAGE_UPLOADINGS            = new AtomicInteger(0);

    Context             context;
    ImageUploadSuccessInterface imageUploadSuccessInterface;
    public void setCallback(ImageUploadSuccessInterface imageUploadSuccessInterface) {
        this.imageUploadSuccessInterface= imageUploadSuccessInterface;
    }


    private ImagesUploader() {
    }

    /**
     * 初始化, 传入已有的网络图片
     * 
     * @param images
     * @return
     */
    public static ImagesUploader init(List<String> images, Context context) {
        // shutdownNow drops queued tasks of the previous pool and interrupts the running one.
        instance.IMAGES.clear();
        instance.IMAGES_SELECTED.clear();
        instance.IMAGE_UPLOADINGS = new AtomicInteger(0);
        instance.context = context;
        THREAD_POOL.shutdownNow();
        THREAD_POOL = Executors
                .newFixedThreadPool(1);

        if (images != null && !images.isEmpty()) {
            instance.IMAGES.addAll(images);
        }
        return instance;
    }
    
    /**
     * Unlike init, keeps IMAGES and the context; only local selections and pending uploads are
     * discarded.
     */
    public void reset() {
        IMAGES_SELECTED.clear();
        IMAGE_UPLOADINGS = new AtomicInteger(0);
        THREAD_POOL.shutdownNow();
        THREAD_POOL = Executors.newFixedThreadPool(1);
    }
    
    /**
     * 增加一张已上传完毕的网络图片
     * @param image
     */
    public void addInitializedNetworkImage(String image){
        IMAGES.add(image);
    }
    /**
     * 加入一张图片上传
     * 
     * @param image
     */
    public void add(final String image) {
        if (!URI_NETWORK_IMAGE_MAPS.containsKey(image)) {
            // Capturing this instance ties the task to the current session; after a reset it
            // decrements the old counter and leaves the new one untouched.
            final AtomicInteger uploadings = IMAGE_UPLOADINGS;
            uploadings.incrementAndGet();
            THREAD_POOL.submit(new Runnable() {

                @Override
                public void run() {
                    // Checked again on the worker because an earlier queued task for the same path
                    // may have finished in the meantime.
                    if (!URI_NETWORK_IMAGE_MAPS.containsKey(image)) {
                        try {
                            ImageUtils.compress(image, WIDTH, HEIGHT);
                            
                            String netWorkImage = UpyunService.upload(image);
                            URI_NETWORK_IMAGE_MAPS.put(image, netWorkImage);
                            // Fires only if no init or reset happened since submission;
                            // setCallback must have been called first. It runs on the worker
                            // thread before the finally decrement, so getUploadingImageCounts()
                            // still counts this upload at that moment.
                            if (uploadings == IMAGE_UPLOADINGS) {
                                imageUploadSuccessInterface.solve();
                            }
                        } catch (BusinessException e) {
                            // No mapping is stored on failure, so this photo stays out of
                            // getUploadedImages.
                            CommonUtil.showToast(
                                    context,
                                    e.message);
                        } 
                        finally
                        {
                            uploadings.decrementAndGet();
                        }
                    } else {
                        uploadings.decrementAndGet();
                    }
                }
            });
        }
    }
    

	/**
	 * 再加一张图片上传
	 * 
	 * @param photo
	 */
	public void add(PhotoInfo photo) {
		String image = photo.getPhotoPath();
		IMAGES_SELECTED.add(photo);
		add(image);
	}

	public void add(List<PhotoInfo> photos) {
		for (PhotoInfo photo : photos) {
			add(photo);
		}
	}

	public void reset(PhotoInfo photo) {
        reset();
        add(photo);
	}

	public void reset(List<PhotoInfo> photos) {
        reset();
		add(photos);
	}

    /**
     * Index i addresses the combined list from getCallbackDisplayImages, network images first:
     * with 2 network images and 3 photos, i=3 removes the second photo. Indices past the end are
     * ignored, and the removed photo's upload and mapping are left untouched.
     */
    public class Handler implements ChoosePhotoListAdapter.ImageDeletionHandler {
        @Override
        public void delete(int i) {
            if(i<IMAGES.size()){
                IMAGES.remove(i);
            }else if((i-IMAGES.size())<IMAGES_SELECTED.size()){
                IMAGES_SELECTED.remove(i - IMAGES.size());
            }
        }
    }

    public Handler             handler = new Handler();
    
    public int getUploadingImageCounts(){
        return IMAGE_UPLOADINGS.get();
    }

    public List<String> getInitializedImages() {
        return IMAGES;
    }
    
    public int getInitializedImagesCount() {
        return IMAGES.size();
    }

    /**
     * E.g. 4 network images plus 4 selected photos with a limit of 9 still allows one more.
     */
    public boolean canOpenAddCamera(int maxImageLimit) {
       return IMAGES.size() + IMAGES_SELECTED.size() < maxImageLimit;
    }

    public List<String> getCallbackDisplayImages() {
        List<String> images = new ArrayList<String>();
        images.addAll(IMAGES);
        for (PhotoInfo i : IMAGES_SELECTED) {
            images.add(i.getPhotoPath());
        }
        return images;
    }


    /**
     * Photos whose upload is unfinished or failed are left out, so this list can be shorter than
     * getCallbackDisplayImages().
     */
    public List<String> getUploadedImages() {
        List<String> images = new ArrayList<String>();
        images.addAll(IMAGES);
        for (PhotoInfo i : IMAGES_SELECTED) {
           if (URI_NETWORK_IMAGE_MAPS.containsKey(i.getPhotoPath())) {
               images.add(URI_NETWORK_IMAGE_MAPS.get(i.getPhotoPath()));
           }
        }
        return images;
    }


    /**
     * Returns the live internal list, so changes made by the caller alter this uploader's state.
     */
    public List<PhotoInfo> getLocalSelectedImages() {
        return IMAGES_SELECTED;
    }
}
