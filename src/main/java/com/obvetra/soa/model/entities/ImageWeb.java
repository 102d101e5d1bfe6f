/*
 * Holds an image for display: the URL it came from, its height and width, and the view showing it,
 * with Gson mapping each field to the key shown. The view field is typed Object, and the
 * four-argument constructor stores an Android ImageView there. Height and width are boxed Doubles,
 * so they stay null when the JSON omits them.
 */
package com.obvetra.soa.model.entities;

import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

public class ImageWeb {
  @SerializedName("Height")
  private Double mHeight;
  @SerializedName("Width")
  private Double mWidth;
  @SerializedName("ImageView")
  private Object mImageView;
  @SerializedName("ImageUrl")
  private String mImageUrl;

  public ImageWeb() {
  }


  /**
   * @return The mHeight
   */
  public Double getHeight() {
    return mHeight;
  }

  /**
   * @param mHeight The Height
   */
  public final void setHeight(Double height) {
    this.mHeight = height;
  }

  /**
   * @return The Width
   */
  public Double getWidth() {
    return mWidth;
  }

  /**
   * @param Width The Width
   */
  public final void setWidth(Double width) {
    this.mWidth = width;
  }

  /**
   * @return The Image
   */
  public Object getImageView() {
    return mImageView;
  }

  /**
   * @param Image The Image
   */
  public final void setImageView(Object imageView) {
    this.mImageView = imageView;
  }

  /**
   * @return The ImageUrl
   */
  public String getImageUrl() {
    return mImageUrl;
  }

  /**
   * @param ImageUrl The ImageUrl
   */
  public final void setImageUrl(String imageUrl) {
    this.mImageUrl = imageUrl;
  }


  /**
   * Copies through the getters, so the copy shares the same view object as the source rather than
   * a new one. A null source throws NullPointerException.
   */
  public ImageWeb(ImageWeb imageWeb) {
    this.mImageView = imageWeb.getImageView();
    this.mImageUrl = imageWeb.getImageUrl();
    this.mHeight = imageWeb.getHeight();
    this.mWidth = imageWeb.getWidth();
  }

  public ImageWeb(ImageView image, String imageUrl, Double height, Double width) {
    this.mImageView = image;
    this.mImageUrl = imageUrl;
    this.mHeight = height;
    this.mWidth = width;
  }

}
