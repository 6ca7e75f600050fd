/*
 * Adapts the app's image-loader interface onto Glide. Each load turns an optional HsImageStrategy
 * into RequestOptions and picks a RequestManager from the host object passed as context. It then
 * builds a GIF, bitmap or default request for the model, may chain a thumbnail request from a
 * String placeholder, and sends the result into an ImageView or a custom target. The strategy
 * object is the only shared state: callbacks read its listeners, and several clear them once a
 * load ends, while setImageIntoTarget also registers progress callbacks with ProgressInterceptor
 * keyed by the model string.
 */
package com.wellebex.glide.hsadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wellebex.gmubase.Interface.IHsImgLoaderAdapter;
import com.wellebex.gmubase.bean.imageAdapter.HsImageQuality;
import com.wellebex.gmubase.bean.imageAdapter.HsImageResourceType;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.bean.imageAdapter.ScaleStrategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * 图片加载框架Glide适配类(将Glide的使用封装在此类，其它地方调用时需传递相应的上下文参数并满足规则，具体参阅IHsImgLoaderAdapter)
 */
public class ImageAdapter implements IHsImgLoaderAdapter {

    @Override
    public void setImage(Object context, final Object model, final ImageView imageView) {
        // Without a strategy the request uses Glide defaults: no placeholder or error image, no
        // scaling option, default caching and the default drawable request type.
        setImage(context, model, imageView, null, null);
    }

    @Override
    public void setImage(Object context, final Object model, final ImageView imageView, final HsImageStrategy strategy) {
        // Same as the full overload without corner rounding, because a null radiusArray skips the
        // transform step.
        setImage(context, model, imageView, strategy, null);
    }


    /**
     * @param strategy 设置缩放策略
     * @param context  上下文必须为FragmentActivity,Activity,Fragment,Context,View!中的一种
     * @param model    模型可以为ResourceId,Path,File,Uri等
     */
    @Override
    public void setImage(Object context, final Object model, final ImageView imageView, final HsImageStrategy strategy, float[] radiusArray) {
        // A null view returns before any Glide work, so no request is built or started.
        if (imageView == null) return;
        RequestOptions requestOptions = new RequestOptions();
        // Collects a String placeholder, which is not set as a placeholder option but later loaded
        // as a thumbnail request; an empty string means no thumbnail.
        String str = "";
        if (strategy != null && strategy.placeHolder != null) {
            // An Integer placeholder is passed to Glide as a drawable resource id; a value that is
            // not an Integer, Drawable or String is ignored.
            if (strategy.placeHolder instanceof Integer) {
                requestOptions = requestOptions.placeholder(((Integer) strategy.placeHolder).intValue());
            } else if (strategy.placeHolder instanceof Drawable) {
                requestOptions = requestOptions.placeholder((Drawable) strategy.placeHolder);
            } else if (strategy.placeHolder instanceof String) {
                str = (String) strategy.placeHolder;
            }
        }

        // Only Integer resource ids and Drawables are honoured as error images; a String error
        // value has no effect.
        if (strategy != null && strategy.error != null) {
            if (strategy.error instanceof Integer) {
                requestOptions = requestOptions.error(((Integer) strategy.error).intValue());
            } else if (strategy.error instanceof Drawable) {
                requestOptions = requestOptions.error((Drawable) strategy.error);
            }
        }

        // A scale strategy other than CENTER_CROP or FIT_CENTER adds no scaling option, leaving
        // Glide's default.
        if (strategy != null) {
            if (strategy.getScaleStrategy().equals(ScaleStrategy.CENTER_CROP)) {
                requestOptions = requestOptions.centerCrop();
            } else if (strategy.getScaleStrategy().equals(ScaleStrategy.FIT_CENTER)) {
                requestOptions = requestOptions.fitCenter();
            }
        }

        if (radiusArray != null) {
            // Any exception thrown while building or applying the rounding transform is printed,
            // and the load continues without rounded corners.
            try {
                requestOptions = requestOptions.transform(new GlideRoundTransform(radiusArray));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The decode format is only set when a quality is given; for example, HIGH becomes
        // PREFER_ARGB_8888 through formatQuality.
        if (strategy != null && strategy.getQuality() != null) {
            requestOptions = requestOptions.format(formatQuality(strategy.getQuality()));
        }

        if (strategy != null) {
            // The disk cache mode is mapped from the strategy's own enum by
            // formatDiskCacheStrategy, and the memory-cache skip flag is passed through unchanged.
            requestOptions = requestOptions.diskCacheStrategy(formatDiskCacheStrategy(strategy.getDiskCacheStrategy())).skipMemoryCache(strategy.isSkipMemoryCache());
            // Override fixes the target size in pixels, so Glide does not wait to measure the
            // view.
            if (strategy.isOverride()) {
                requestOptions = requestOptions.override(strategy.getOverrideWidth(), strategy.getOverrideHeight());
            }
        }


        // Everything from here on is caught and printed, including the invalid-context exception
        // below. A wrong context type therefore never escapes setImage; the view is simply not
        // loaded.
        try {
            RequestManager requestManager = null;
            // FragmentActivity is tested before Activity because it is a subclass, so the most
            // specific Glide.with overload is chosen and the request's lifecycle follows that
            // host.
            if (context instanceof FragmentActivity) {
                requestManager = Glide.with((FragmentActivity) context);
            } else if (context instanceof Activity) {
                requestManager = Glide.with((Activity) context);
            } else if (context instanceof Fragment) {
                requestManager = Glide.with((Fragment) context);
            } else if (context instanceof Context) {
                requestManager = Glide.with((Context) context);
            } else if (context instanceof View) {
                requestManager = Glide.with((View) context);
            } else {
                throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
            }
            // The request type follows the strategy. asGif and asBitmap fix the decoded resource
            // class, while a null strategy or any other resource type uses Glide's default
            // drawable request.
            RequestBuilder requestBuilder = null;
            if (strategy != null && strategy.getResourceType().equals(HsImageResourceType.GIF)) {
                requestBuilder = requestManager.asGif().load(model);
            } else if (strategy != null && strategy.getResourceType().equals(HsImageResourceType.BITMAP)) {
                requestBuilder = requestManager.asBitmap().load(model);
            } else {
                requestBuilder = requestManager.load(model);
            }


            RequestBuilder thumbnail = null;
            // A non-empty String placeholder becomes a thumbnail request that is shown until the
            // main image arrives. It is center-cropped and sized from the view's layout params, so
            // the ImageView needs layout params at this point.
            if (strategy != null && !TextUtils.isEmpty(str)) {
                RequestOptions thumbOptions = new RequestOptions()
                        .centerCrop().override(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                // For bitmap requests the thumbnail is also loaded as a bitmap, so its resource
                // type matches the main request.
                if (strategy.getResourceType().equals(HsImageResourceType.BITMAP)) {
                    thumbnail = requestManager.asBitmap().load(str).apply(thumbOptions);
                } else {
                    thumbnail = requestManager.load(str).apply(thumbOptions);
                }
            }

            // The thumbnail is attached before the main options are applied, so requestOptions
            // shape only the main request and the thumbnail keeps thumbOptions.
            requestBuilder = thumbnail != null ? requestBuilder.thumbnail(thumbnail) : requestBuilder;
            requestBuilder = requestBuilder.apply(requestOptions);
            if (strategy != null && strategy.getImageListener() != null) {
                // Adapts Glide's listener to the strategy's image listener. The ImageView is
                // passed in place of Glide's target, and null is passed for the exception and the
                // last argument.
                requestBuilder = requestBuilder.listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target target, boolean b) {
                        if (strategy.getImageListener() != null) {
                            strategy.getImageListener().onLoadFailed(null, o, imageView, null);
                        }
                        // Returning false lets Glide go on with its normal failure handling, so
                        // the error image still reaches the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean b) {
                        if (strategy.getImageListener() != null) {
                            strategy.getImageListener().onResourceReady(o, o2, imageView, null);
                        }
                        // Returning false lets Glide still set the resource into the ImageView
                        // after the caller has been notified.
                        return false;
                    }
                });
            }
            // Loading into the view also makes Glide cancel any earlier request still bound to the
            // same view.
            requestBuilder.into(imageView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setImageIntoTarget(Object context, final Object model, Object target) {
        // With a null strategy, the only branch below that loads anything is the plain ImageView
        // one, so the target must be an ImageView.
        setImageIntoTarget(context, model, target, null, null);
    }

    @Override
    public void setImageIntoTarget(Object context, final Object model, Object target, final HsImageStrategy strategy) {
        // Delegates without corner rounding.
        setImageIntoTarget(context, model, target, strategy, null);
    }

    /**
     * @param context 上下文可以为FragmentActivity,Activity,Fragment,Context,View!中的一种,强制设置
     * @param model   模型可以为ResourceId,Path,File,Uri等
     * @param t       目标View，按strategy的targetType作为ImageView或View使用，strategy为空时作为ImageView
     */
    @Override
    public void setImageIntoTarget(Object context, final Object model, Object t, final HsImageStrategy strategy, float[] radiusArray) {
        // Options are built the same way as in setImage, but nothing below runs inside a try
        // block. An invalid context type or a failed cast of the target therefore propagates to
        // the caller.
        RequestOptions requestOptions = new RequestOptions();
        String str = "";
        if (strategy != null && strategy.placeHolder != null) {
            if (strategy.placeHolder instanceof Integer) {
                requestOptions = requestOptions.placeholder(((Integer) strategy.placeHolder).intValue());
            } else if (strategy.placeHolder instanceof Drawable) {
                requestOptions = requestOptions.placeholder((Drawable) strategy.placeHolder);
            } else if (strategy.placeHolder instanceof String) {
                str = (String) strategy.placeHolder;
            }
        }

        if (strategy != null && strategy.error != null) {
            if (strategy.error instanceof Integer) {
                requestOptions = requestOptions.error(((Integer) strategy.error).intValue());
            } else if (strategy.error instanceof Drawable) {
                requestOptions = requestOptions.error((Drawable) strategy.error);
            }
        }

        if (strategy != null) {
            if (strategy.getScaleStrategy().equals(ScaleStrategy.CENTER_CROP)) {
                requestOptions = requestOptions.centerCrop();
            } else if (strategy.getScaleStrategy().equals(ScaleStrategy.FIT_CENTER)) {
                requestOptions = requestOptions.fitCenter();
            }
        }

        if (radiusArray != null) {
            try {
                requestOptions = requestOptions.transform(new GlideRoundTransform(radiusArray));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (strategy != null && strategy.getQuality() != null) {
            requestOptions = requestOptions.format(formatQuality(strategy.getQuality()));
        }

        if (strategy != null) {
            requestOptions = requestOptions.diskCacheStrategy(formatDiskCacheStrategy(strategy.getDiskCacheStrategy())).skipMemoryCache(strategy.isSkipMemoryCache());
            if (strategy.isOverride()) {
                requestOptions = requestOptions.override(strategy.getOverrideWidth(), strategy.getOverrideHeight());
            }
        }

        RequestManager requestManager = null;
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else if (context instanceof Fragment) {
            requestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            requestManager = Glide.with((Context) context);
        } else if (context instanceof View) {
            requestManager = Glide.with((View) context);
        } else {
            throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
        }
        RequestBuilder requestBuilder = null;
        if (strategy != null && strategy.getResourceType().equals(HsImageResourceType.GIF)) {
            requestBuilder = requestManager.asGif().load(model);
        } else if (strategy != null && strategy.getResourceType().equals(HsImageResourceType.BITMAP)) {
            requestBuilder = requestManager.asBitmap().load(model);
        } else {
            requestBuilder = requestManager.load(model);
        }

        // The thumbnail here is always a drawable request with center crop and no size override,
        // whatever the main resource type.
        RequestBuilder<Drawable> thumbnail = null;
        if (strategy != null && !TextUtils.isEmpty(str)) {
            RequestOptions thumbOptions = new RequestOptions()
                    .centerCrop();
            thumbnail = requestManager.load(str).apply(thumbOptions);
        }

        requestBuilder = thumbnail != null ? requestBuilder.thumbnail(thumbnail) : requestBuilder;
        requestBuilder = requestBuilder.apply(requestOptions);

        // Progress tracking needs a String model because ProgressInterceptor stores listeners
        // under that string; other model types get no progress callbacks.
        if (strategy != null && strategy.getProgressListener() != null && model instanceof String) {
            // Forwards each progress value to the strategy's current listener. At 100 or more it
            // clears that listener and unregisters itself, so the caller gets no further progress
            // calls for this load.
            final ProgressListener tempListener = new ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    if (strategy.getProgressListener() != null) {
                        strategy.getProgressListener().onProgress(progress);
                    }
                    if (progress >= 100) {
                        strategy.setProgressListener(null);
                        ProgressInterceptor.removeListener((String) model);
                    }
                }
            };
            ProgressInterceptor.addListener(((String) model), tempListener);
        }

        // targetType chooses how the result is delivered: 1 fills an ImageView, 2 hands the
        // resource to the listener only, 3 binds to any View, and 4 downloads the source to a
        // File. Any other value with a non-null strategy starts no request at all.
        if (strategy != null && strategy.getTargetType() == 1) {
            // t must be an ImageView here, otherwise the cast throws ClassCastException out of
            // this method.
            final DrawableImageViewTarget drawableImageViewTarget = new DrawableImageViewTarget(((ImageView) t)) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // Calling super keeps the target's default behaviour, which shows the
                    // placeholder on the view, before the listener is told.
                    super.onLoadStarted(placeholder);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadStarted(model, null, null);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // Calling super first lets the target put the error drawable on the view
                    // before the listener is notified.
                    super.onLoadFailed(errorDrawable);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadFailed(errorDrawable, model, null, null);
                    }
                    // The image listener is cleared after the first terminal callback, so the
                    // listener on this strategy object is notified at most once.
                    strategy.setImageListener(null);

                    // Each terminal callback also unregisters the progress listener for a String
                    // model. This covers loads that end or fail before progress reaches 100.
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Calling super first lets the target set the drawable on the ImageView before
                    // the listener is notified.
                    super.onResourceReady(resource, transition);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                    strategy.setImageListener(null);

                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }
            };
            requestBuilder.into(drawableImageViewTarget);
        } else if (strategy != null && strategy.getTargetType() == 2) {
            // A raw SimpleTarget receives whatever resource the request produced, such as a
            // GifDrawable, Bitmap or Drawable, and displays nothing itself. Unlike the other
            // targets, it leaves the image listener set after the load.
            SimpleTarget simpleTarget = new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onResourceReady(resource, model, null, null);
                    }

                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadFailed(errorDrawable, model, null, null);
                    }

                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }
            };
            requestBuilder.into(simpleTarget);
        } else if (strategy != null && strategy.getTargetType() == 3) {
            // A generic ViewTarget binds the request to an arbitrary View for sizing and
            // lifecycle, but it never draws the resource; displaying it is left to the listener.
            final ViewTarget viewTarget = new ViewTarget<View, Drawable>(((View) t)) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                    strategy.setImageListener(null);

                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadFailed(errorDrawable, model, null, null);
                    }
                    strategy.setImageListener(null);

                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }
            };
            requestBuilder.into(viewTarget);
        } else if (strategy != null && strategy.getTargetType() == 4) {
            // Receives the downloaded source as a File instead of a decoded image, and reports
            // start, success and failure like target type 1.
            SimpleTarget simpleTarget = new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                    strategy.setImageListener(null);

                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }


                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadStarted(model, null, null);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadFailed(errorDrawable, model, null, null);
                    }
                    strategy.setImageListener(null);

                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }
            };
            // downloadOnly is used instead of into, so the target gets the downloaded File rather
            // than a decoded resource.
            requestBuilder.downloadOnly(simpleTarget);
        } else if (strategy == null && t instanceof ImageView) {
            requestBuilder.into((ImageView) t);
        }
    }

    @Override
    public boolean isGifDrawable(Object t) {
        // True only for Glide's GifDrawable, which is the resource type delivered by GIF requests.
        return t instanceof GifDrawable;
    }

    @Override
    public Bitmap getFirstFrame(Object t) {
        // Returns the first frame of a GIF as a Bitmap, and null for null or any non-GIF input.
        if (t != null && t instanceof GifDrawable) {
            GifDrawable tempDrawable = (GifDrawable) t;
            return tempDrawable.getFirstFrame();
        }
        return null;
    }

    @Override
    public File getImageFile(Object context, Object url, Object target, HsImageStrategy strategy) throws ExecutionException, InterruptedException {
        // Blocks the calling thread until the source for url is downloaded and returns the cached
        // File. Glide requires this get() to run off the main thread, and download failures
        // surface as ExecutionException.
        RequestManager requestManager = null;
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else if (context instanceof Fragment) {
            requestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            requestManager = Glide.with((Context) context);
        } else if (context instanceof View) {
            requestManager = Glide.with((View) context);
        } else {
            throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
        }
        // SIZE_ORIGINAL on both axes asks for the source at its original size rather than one
        // fitted to a view.
        return requestManager.load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
    }

    /**
     * 内部转换磁盘缓存策略
     */
    private DiskCacheStrategy formatDiskCacheStrategy(com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy strategy) {
        // AUTOMATIC is the fallback. The switch maps each constant of the app's own enum to
        // Glide's constant of the same name; for example, DATA becomes Glide's DATA.
        DiskCacheStrategy tempStrategy = DiskCacheStrategy.AUTOMATIC;
        switch (strategy) {
            case ALL:
                tempStrategy = DiskCacheStrategy.ALL;
                break;
            case DATA:
                tempStrategy = DiskCacheStrategy.DATA;
                break;
            case NONE:
                tempStrategy = DiskCacheStrategy.NONE;
                break;
            case RESOURCE:
                tempStrategy = DiskCacheStrategy.RESOURCE;
                break;
            case AUTOMATIC:
                tempStrategy = DiskCacheStrategy.AUTOMATIC;
                break;
        }
        return tempStrategy;
    }

    private DecodeFormat formatQuality(HsImageQuality quality) {
        // DEFAULT is the fallback. HIGH prefers 32-bit ARGB_8888 pixels, while LOW prefers 16-bit
        // RGB_565, which uses half the memory per pixel, for example 2 bytes instead of 4.
        DecodeFormat decodeFormat = DecodeFormat.DEFAULT;
        switch (quality) {
            case DEFAULT:
                decodeFormat = DecodeFormat.DEFAULT;
                break;
            case HIGH:
                decodeFormat = DecodeFormat.PREFER_ARGB_8888;
                break;
            case LOW:
                decodeFormat = DecodeFormat.PREFER_RGB_565;
                break;
        }
        return decodeFormat;
    }
}
