/*
 * Shows a voice-assistant conversation as a list of request, response and encyclopedia rows.
 * setData merges or appends each incoming Dialogue and refreshes the list. getItemViewType maps
 * each Dialogue.Type to a MESSAGE_TYPE code, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then fills each row according to its holder class. Request rows load a user
 * picture through a token-bearing URL, and encyclopedia rows may load a picture URL taken from the
 * dialogue's expand JSON.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Aitalk对话项适配器
 */
public class RecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, returned as is by getDialogues. Edits made through that reference skip the
     * refresh that setData does.
     */
    private List<Dialogue> dialogues = new ArrayList<>();
    private Context mContext;
    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder. Any other code, including
     * the base adapter's 0, gets a response layout.
     */
    public static final int MESSAGE_TYPE_REQUEST = 100;
    public static final int MESSAGE_TYPE_RESPONSE = 101;
    public static final int MESSAGE_TYPE_BAIKE = 102;

    /**
     * Consecutive dialogues of the same type collapse into one row: only the last entry's text is
     * replaced. For example, REQUEST "hel", then REQUEST "hello", then RESPONSE "hi" leaves two
     * rows, "hello" and "hi". An empty list simply takes the new dialogue.
     */
    public void setData(Dialogue dialogue) {
        if (dialogues.size() > 0) {
            Dialogue tem = dialogues.get(dialogues.size() - 1);

            if (tem != null && tem.type == dialogue.type) {
                tem.setMessage(dialogue.getMessage());
            } else {
                dialogues.add(dialogue);
            }
        } else {
            dialogues.add(dialogue);
        }

        // Refreshes every row because either the last row changed in place or a row was added.
        notifyDataSetChanged();
    }

    public List<Dialogue> getDialogues() {
        return dialogues;
    }

    public RecyclerAdapter(Context mContext) {
        this.mContext = mContext;

    }

    @Override
    public int getItemCount() {
        return dialogues.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so an id follows a slot rather than a particular dialogue.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    	RecyclerView.ViewHolder holder;
        switch (viewType) {
            case MESSAGE_TYPE_REQUEST://语音请求
                holder = new RequestHolderView(LayoutInflater.from(mContext).inflate(R.layout.layout_item_request_message, viewGroup, false));

                break;
            case MESSAGE_TYPE_RESPONSE://语音响应
                holder = new ResponseHolderView(LayoutInflater.from(mContext).inflate(R.layout.layout_item_response_message, viewGroup, false));
                break;
            case MESSAGE_TYPE_BAIKE://百科
            	holder = new BaikeHolderView(LayoutInflater.from(mContext).inflate(R.layout.layout_item_baike_message, viewGroup, false));
            	break;
            default:
                holder = new ResponseHolderView(LayoutInflater.from(mContext).inflate(R.layout.layout_item_response_message, viewGroup, false));
                break;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Rows are filled according to the holder class, which comes from the type getItemViewType
        // gave for this position.
        Dialogue mDialogue = dialogues.get(i);
        if (viewHolder instanceof RequestHolderView) {
            ((RequestHolderView) viewHolder).txt_right_message.setText(mDialogue.getMessage());
            try {
                // The token is URL-encoded into the query. If encoding or either image call
                // throws, the catch shows the logout drawable instead.
                String url = "https://user-service.example/ssoapi/user/queryPic?token=" + URLEncoder.encode(Configs.X_Auth_Token, "UTF-8");
                // Configs.isCache is a shared static flag. The first request row bound while it is
                // false goes through setDrawable and then sets it, so later binds use
                // setDrawableCache.
                if (Configs.isCache) {
                    MainApplication.mImageCache.setDrawableCache(url, ((RequestHolderView) viewHolder).iv_right_img,
                            R.drawable.iv_user_logout, 80, 80);
                } else {
                    MainApplication.mImageCache.setDrawable(url, ((RequestHolderView) viewHolder).iv_right_img,
                            R.drawable.iv_user_logout, 80, 80);
                    Configs.isCache = true;
                }
            } catch (Exception e) {
                ((RequestHolderView) viewHolder).iv_right_img.setImageResource(R.drawable.iv_user_logout);
            }
        } else if (viewHolder instanceof ResponseHolderView) {
            ((ResponseHolderView) viewHolder).txt_left_message.setText(mDialogue.getMessage());
            setLeftImage(((ResponseHolderView) viewHolder).ivLeftImage);
        } else if (viewHolder instanceof BaikeHolderView) {
            BaikeHolderView baikeHolderView = (BaikeHolderView) viewHolder;
            baikeHolderView.txt_baike_message.setText(mDialogue.getMessage());
            setLeftImage(((BaikeHolderView) viewHolder).ivLeftImage);
            // Holders are reused, so the default picture and its visibility are reset on every
            // bind. Without this, a recycled row could keep an earlier picture or stay hidden.
            baikeHolderView.img_baike.setImageResource(R.drawable.voice_baike_pic); //设置默认百科图片
            baikeHolderView.img_baike.setVisibility(View.VISIBLE);
            try {
                //百科结果
                if (!TextUtils.isEmpty(mDialogue.getExpand())) {
                    Log.e("message","百科的数据图片===="+mDialogue.getExpand());
                    // Only the first element of "result" is used. For example,
                    // {"result":[{"img":"u"}]} loads u at 120x120, while an empty, missing or null
                    // img hides the picture.
                    JSONObject jsonObject = new JSONObject(mDialogue.getExpand());
                    JSONArray array =jsonObject.getJSONArray("result");
                    JSONObject result0 = array.getJSONObject(0);
                    if(!result0.isNull("img")){
                        String baike_image_url = result0.getString("img");
                        if (!TextUtils.isEmpty(baike_image_url)) {
                            baikeHolderView.img_baike.setVisibility(View.VISIBLE);
                            MainApplication.mImageCache.setDrawableCache(baike_image_url, baikeHolderView.img_baike, R.drawable.voice_baike_pic, 120, 120);
                        }else{
                            baikeHolderView.img_baike.setVisibility(View.GONE);
                        }
                    }else{
                        baikeHolderView.img_baike.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON, a missing "result" key or an empty array end up here and leave
                // the default picture visible.
                e.printStackTrace();
            }
        } else {
            ((ResponseHolderView) viewHolder).txt_left_message.setText(mDialogue.getMessage());
        }

    }

    private void setLeftImage(ImageView leftImageView) {
        leftImageView.setImageResource(R.drawable.icon_push_launcher);
    }

    @Override
    public int getItemViewType(int position) {
        Dialogue mDialogue = dialogues.get(position);
        Dialogue.Type type = mDialogue.getType();
        // Types other than REQUEST, RESPONSE and BAIKE fall back to the base adapter's value,
        // which onCreateViewHolder builds as a response row.
        return Dialogue.Type.REQUEST == type ? MESSAGE_TYPE_REQUEST : (Dialogue.Type.RESPONSE == type ? MESSAGE_TYPE_RESPONSE : (Dialogue.Type.BAIKE == type ? MESSAGE_TYPE_BAIKE : super.getItemViewType(position)));
    }

    /**
     * 百科消息
     */
    private class BaikeHolderView extends RecyclerView.ViewHolder {
        private TextView txt_baike_message;
        private ImageView ivLeftImage;
        private ImageView img_baike;

        public BaikeHolderView(View itemView) {
            super(itemView);
            txt_baike_message = (TextView) itemView.findViewById(R.id.txt_baike_message);
            img_baike = (ImageView) itemView.findViewById(R.id.img_baike);
            ivLeftImage = (ImageView) itemView.findViewById(R.id.iv_left_img);

        }
    }

    /**
     * 语音响应提示(左侧显示)
     */
    private class ResponseHolderView extends RecyclerView.ViewHolder {
        private TextView txt_left_message;
        private ImageView ivLeftImage;

        public ResponseHolderView(View itemView) {
            super(itemView);
            txt_left_message = (TextView) itemView.findViewById(R.id.txt_left_message);

            ivLeftImage = (ImageView) itemView.findViewById(R.id.iv_left_img);


        }
    }

    /**
     * 语音请求提示(右侧显示)
     */
    private class RequestHolderView extends RecyclerView.ViewHolder {

        private TextView txt_right_message;
        private ImageView iv_right_img;

        public RequestHolderView(View itemView) {
            super(itemView);

            txt_right_message = (TextView) itemView.findViewById(R.id.txt_right_message);
            iv_right_img = (ImageView) itemView.findViewById(R.id.iv_right_img);


        }
    }


}
