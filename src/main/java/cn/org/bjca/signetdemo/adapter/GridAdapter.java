/*
 * Adapts a list of EnterPriseImage items for a grid. Each cell shows an image decoded from the
 * item's Base64 image string, with the item's name as text, and the position serves as the item
 * id.
 */
package cn.org.bjca.signetdemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.signet.helper.bean.EnterPriseImage;
import cn.org.bjca.signetdemo.R;

import java.util.ArrayList;

/**  
 * 定义控件grideview的适配器  
 */
public class GridAdapter extends BaseAdapter{

 private ArrayList<EnterPriseImage> enterPriseImage = new ArrayList<EnterPriseImage>();

    private LayoutInflater layoutInflater;

    public GridAdapter(Context context, ArrayList<EnterPriseImage> enterPriseImage) {
        // The caller's list is kept by reference, not copied.
        this.enterPriseImage = enterPriseImage;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.enterPriseImage.size();
    }

    @Override
    public Object getItem(int position) {
        return this.enterPriseImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private byte[] decode;
    private Bitmap bitmap;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View v = layoutInflater.inflate(R.layout.item_grideview_layout, null);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_gridView_item);
        TextView tv = (TextView) v.findViewById(R.id.tv_gridView_item);
        // Only the segment between the first and second comma is decoded, as in a data URI such as
        // data:image/png;base64,AAAA giving AAAA; an imgurl with no comma throws
        // ArrayIndexOutOfBoundsException.
        decode =	Base64.decode(enterPriseImage.get(position).getImgurl().split(",")[1], Base64.DEFAULT);
        Log.e("decode.length = ", "" + decode.length);
        // If the bytes are not a decodable image, decodeByteArray returns null and the ImageView
        // is left empty.
        bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        iv.setImageBitmap(bitmap);
        tv.setText(enterPriseImage.get(position).getName());
        decode = null;
        return v;
    }
    

}
