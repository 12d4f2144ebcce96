/*
 * Lists SongItem tracks, one row per track, showing the song name, the singer and the duration
 * text. A holder is kept in the view tag, but its three text views are looked up again on every
 * call before being filled.
 */
package com.oblanix.gateway2.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.device.other.musicplayer.SongItem;

import java.util.ArrayList;

public class PopMusicAdapter extends BaseAdapter {
    ArrayList<SongItem> tracks;
    String TAG="PopLvAdater";
    private Context context;
    private LayoutInflater inflater;
    public PopMusicAdapter(Context context, ArrayList<SongItem> tracks) {
        super();
        // The list is kept by reference, so later changes appear only after notifyDataSetChanged.
        this.tracks=tracks;

        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopMusicViewHolder holder;
        if(convertView==null){
            // Inflating with a null parent drops the layout params declared on the row's root
            // element.
            convertView = inflater.inflate(R.layout.main_pop_item, null);
            holder = new PopMusicViewHolder();
            convertView.setTag(holder);
        }else{
            holder = (PopMusicViewHolder) convertView.getTag();

        }
        // These lookups run on every bind, so the holder saves no lookups here; its fields are
        // simply refreshed with the current row's views.
        holder.songName=(TextView) convertView.findViewById(R.id.tv_sound);
        holder.singer=(TextView) convertView.findViewById(R.id.tv_singer);
        holder.time=(TextView) convertView.findViewById(R.id.tv_time);
        holder. songName.setText(tracks.get(position).getSoundName());
        holder.singer.setText(tracks.get(position).getSingerName());
        holder.time.setText(tracks.get(position).getDurationText());
        return convertView;
    }
    class PopMusicViewHolder{
        TextView songName,singer,time;
    }
}
