/*
 * Wraps Glide image requests for views: each method picks a placeholder, a scale mode and an
 * optional bitmap transformation, then starts the load into the given ImageView. Glide binds each
 * request to the lifecycle of the activity, fragment or context handed to with, so the load stops
 * with that owner. Circle and rounded loads go through a shared private helper that chooses
 * CircleCropTransformation or RoundedCornersTransformation. Three methods use custom view targets
 * that set their fallback images by hand.
 */
package image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.misavik.nianhua.R;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;

/**
 * This singleton holds no state. Each method only builds and starts one Glide request chain.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 加载照片 例如拍照之后返回的uri
     */
    public void loadUri(Activity activity, Uri uri, ImageView imageView) {
        // Center-crops to fill the view and shows default_image until the load finishes.
        Glide.with(activity)
                .load(uri)
                .centerCrop()
                .placeholder(R.mipmap.default_image)
                .into(imageView);
    }

    /**
     * 加载图片，以 empty_photo 作为占位图
     */
    public void loadEmptyPhoto(Context context, String url, ImageView imageView) {
        // Binding to a plain Context ties the load to the application lifetime unless that context
        // is an Activity.
        Glide
                .with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.mipmap.empty_photo)
                .into(imageView);
    }

    /**
     * 加载页面显示alpha 的加载页面
     */
    public void loadPageLoading(Activity activity, String url, ImageView imageView) {
        // Same chain as loadPageLoading2 and loadPageLoadingActivity: center crop, with
        // page_loading shown while loading.
        Glide
                .with(activity)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.page_loading)
                .into(imageView);
    }

    /**
     * 加载页面显示alpha 的加载页面
     */
    public void loadPageLoadingFragment(FragmentActivity activity, String url, ImageView imageView) {
        // Passing a FragmentActivity lets Glide track its lifecycle through the support fragment
        // manager.
        Glide
                .with(activity)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.page_loading)
                .into(imageView);
    }

    /**
     * 适用于fragment 加载
     */
    public void loadFragment(Fragment fragment, String url, ImageView imageView) {
        // thumbnail(0.1f) first shows a copy at one tenth of the target size, then swaps in the
        // full image.
        Glide
                .with(fragment)
                .load(url)
                .centerCrop()
                .thumbnail(0.1f)
                .placeholder(R.mipmap.icon_item_detail_desc_flower)
                .into(imageView);
    }


    /**
     * 加载页面显示alpha 的加载页面
     */
    public void loadPageLoading2(Activity activity, String url, ImageView imageView) {
        Glide
                .with(activity)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.page_loading)
                .into(imageView);
    }

    /**
     * 加载图片，以 empty_photo 作为占位图
     */
    public void loadEmptyPhotoContext(Context context, String url, ImageView imageView) {
        Glide
                .with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.mipmap.empty_photo)
                .into(imageView);
    }

    /**
     * 加载图片，以花朵图标作为占位图
     */
    public void loadFlowerPlaceholder(Context context, String url, ImageView imageView) {
        // With no centerCrop here, Glide falls back to a transformation that matches the view's
        // scale type.
        Glide
                .with(context)
                .load(url)
                .placeholder(R.mipmap.icon_item_detail_desc_flower)
                .into(imageView);
    }


    /**
     * 加载页面显示alpha 的加载页面
     */
    public void loadPageLoadingActivity(FragmentActivity activity, String url, ImageView imageView) {
        Glide
                .with(activity)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.page_loading)
                .into(imageView);
    }

    /**
     * 适用于fragment 加载
     */
    public void loadFragmentEmptyPhoto(Fragment fragment, String url, ImageView imageView) {
        Glide
                .with(fragment)
                .load(url)
                .centerCrop()
                .placeholder(R.mipmap.empty_photo)
                .into(imageView);
    }

    /**
     * 圆形加载，错误时显示 empty_photo
     */
    public void loadEmptyPhotoCircle(Context context, String url, ImageView imageView) {
        // Format 0 selects the circle crop.
        loadWithPlaceholder(context, url,R.mipmap.empty_photo, imageView,0);
    }

    /**
     * 圆角加载，错误时显示 empty_photo
     */
    public void loadEmptyPhotoRounded(Context context, String url, ImageView imageView) {
        // Format 1 selects rounded corners with a 10 dp radius.
        loadWithPlaceholder(context, url,R.mipmap.empty_photo, imageView,1);

    }

    /**
     * 加载用户头像（圆形）
     */
    public void loadAvatar(Context context, String url, ImageView imageView) {
        // Avatars use the circle crop, with default_avarta as the error image.
        loadWithPlaceholder(context, url,R.mipmap.default_avarta, imageView,0);
    }

    /**
     * format 为 0 时圆形裁剪，为 1 时圆角裁剪
     */
    private static void loadWithPlaceholder(Context context, String url, int errorResId, ImageView imageView, int format) {
        // Any format other than 0 or 1 starts no request and leaves the view as it was. Both
        // branches show page_loading while fetching and errorResId if loading fails. A new
        // transformation is built per call, but caching still matches because getId depends only
        // on the class and, for rounded corners, the radius.
        if(format == 0){
            Glide
                    .with(context)
                    .load(url)
                    .placeholder(R.drawable.page_loading)
                    .error(errorResId)//错误占位图
                    .transform(new CircleCropTransformation(context))//圆形
                    .into(imageView);
        }else if(1 == format){
            Glide
                    .with(context)
                    .load(url)
                    .placeholder(R.drawable.page_loading)
                    .error(errorResId)//错误占位图
                    .transform(new RoundedCornersTransformation(context,10))//圆角
                    .into(imageView);
        }
    }

    /**
     * 加载图片，失败时显示无网络图片
     */
    public void loadNoNetworkImage(Context context, String url, ImageView imageView) {
        // dontAnimate drops the fade, so the image replaces the fallback at once.
        Glide
                .with(context)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, final GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Delegating to super puts the loaded drawable into the view.
                        super.onResourceReady(resource, glideAnimation);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // The placeholder argument is ignored: the no-network image shows from the
                        // start and is restored by onLoadFailed if the load fails.
                        imageView.setImageResource(R.mipmap.dialog_no_network_deadflower);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // super sets the view to the error drawable, which is null here because no
                        // error image is configured, so the fallback must be set afterwards.
                        super.onLoadFailed(e, errorDrawable);
                        imageView.setImageResource(R.mipmap.dialog_no_network_deadflower);
                    }
                });
    }

    /**
     * 加载横幅图片，失败时显示默认横幅
     */
    public void loadBanner(Context context, String url, ImageView imageView) {
        Glide
                .with(context)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // default_banner is shown while loading in place of any Glide placeholder,
                        // and onLoadFailed below restores it on failure.
                        imageView.setImageResource(R.mipmap.default_banner);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, final GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        imageView.setImageResource(R.mipmap.default_banner);
                    }
                });
    }



    /**
     * 加载横幅图片，失败时显示默认横幅
     */
    public void loadRoundedBanner(Context context, String url, ImageView imageView) {
        // fitCenter keeps the whole image visible inside the view, and crossFade(100) fades the
        // result in over 100 ms instead of replacing the banner at once.
        Glide
                .with(context)
                .load(url)
                .fitCenter()
                .crossFade(100)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        imageView.setImageResource(R.mipmap.default_banner);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, final GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Same fallback sequence as loadBanner: super clears the view to the null
                        // error drawable, then default_banner is set.
                        imageView.setImageResource(R.mipmap.default_banner);
                    }
                });
    }


}
