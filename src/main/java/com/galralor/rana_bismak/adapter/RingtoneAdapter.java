/*
 * Turns a list of Ringtone objects into RecyclerView rows. RecyclerView first calls
 * getItemViewType, which reads the static playlist flag. onCreateViewHolder then inflates the
 * matching layout, and onBindViewHolder fills in the title, the thumbnail from the app's assets,
 * the play-state icon and colour, and the formatted duration. Clicks on a row's play or option
 * button go, with the row position, to a single listener set by the caller.
 */
package com.galralor.rana_bismak.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galralor.rana_bismak.MainActivity;
import com.galralor.rana_bismak.R;
import com.galralor.rana_bismak.model.Ringtone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Binds ringtones to either list rows or cards, chosen by MainActivity.playlistMode.
 */
public class RingtoneAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied, so the adapter shows the caller's later edits to this list
     * once it is notified of them.
     */
    private List<Ringtone> ringtones;
    /**
     * Overwritten on every bind, so it only holds the item of the bind in progress.
     */
    private Ringtone currentRingtone;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private Context context;

    public RingtoneAdapter(ArrayList<Ringtone> ringtoneList, Context context) {
        this.ringtones = ringtoneList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * viewType 1 selects the list layout; any other value, which getItemViewType gives as 2,
     * selects the card layout.
     */
    public RingtoneViewHolder createRingtoneViewHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == 1) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed so the row's layout params are resolved against it.
            view = inflater.inflate(R.layout.main_list_row, parent, false);
        } else {
            view = inflater.inflate(R.layout.main_card_row, parent, false);
        }
        return new RingtoneViewHolder(view);
    }

    /**
     * Receives the adapter position and the clicked view; the view's id tells the play button from
     * the option button.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView titleText;
        private ImageView thumbnail;
        private ImageButton playButton;
        private ImageButton optionButton;
        private TextView durationText;
        private View rowView;

        public RingtoneViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            thumbnail = itemView.findViewById(R.id.ivRingtone);
            playButton = itemView.findViewById(R.id.ibPlayer);
            optionButton = itemView.findViewById(R.id.ibOption);
            durationText = itemView.findViewById(R.id.tvDuration);
            titleText = itemView.findViewById(R.id.tvTitle);
            // Only these two buttons are clickable, so a click elsewhere on the row is not
            // reported.
            playButton.setOnClickListener(this);
            optionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both ids lead to the same call and the listener reads v.getId() itself. The listener
            // must be set before rows are clicked, since it is called directly. getAdapterPosition
            // can return RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (v.getId() == R.id.ibPlayer) {
                itemClickListener.onItemClick(getAdapterPosition(), v);
            } else if (v.getId() == R.id.ibOption) {
                itemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }


    public void bindViewHolder(RingtoneViewHolder holder, int position) {

        currentRingtone = ringtones.get(position);
        holder.titleText.setText(currentRingtone.getTitle());

        // Load Images

        if (currentRingtone.getImage() != null && !currentRingtone.getImage().equals("")) {

            holder.thumbnail.setVisibility(View.VISIBLE);
            InputStream inputStream = null;

            try {
                // Images are read from the assets folder under images/ using the file name stored
                // in the ringtone; a null or empty name skips this branch and leaves the thumbnail
                // invisible.
                inputStream = context.getAssets().open("images/" + currentRingtone.getImage());
            } catch (IOException e) {
                // For a missing asset the placeholder becomes the background, and the stream stays
                // null.
                holder.thumbnail.setBackgroundResource(R.drawable.no_image_available);
                e.printStackTrace();
            }

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            holder.thumbnail.setImageBitmap(bitmap);
            // Closed right after decoding because the bitmap no longer needs the stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Hide imageView
            holder.thumbnail.setVisibility(View.INVISIBLE);
        }

        // The static flag is read at bind time; in that mode the option button is removed from the
        // layout with GONE, not just hidden.
        if (MainActivity.playlistMode) {
            // Hide holder.optionButton
            holder.optionButton.setVisibility(View.GONE);
        }


        // Play button and title background

        if (currentRingtone.isPlaying()) {
            // Playing rows get a stop icon and the active title colour, other rows a play icon and
            // the normal colour; both branches set both values because holders are reused for
            // other rows.
            holder.playButton.setImageResource(R.drawable.ic_stop_black_24dp);
            holder.titleText.setBackgroundColor(ContextCompat.getColor(context, R.color.title_ringtone_actif_background));
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play_arrow_24dp);
            holder.titleText.setBackgroundColor(ContextCompat.getColor(context, R.color.title_ringtone_background));
        }

        // Integer division drops leftover milliseconds, so 75999 ms still shows "01:15"; a
        // duration of 0 or less hides the text.
        if (currentRingtone.getDuration() > 0) {
            // Example: 75000 ms gives 1 minute and 15 seconds, shown as "01:15"; 65000 ms shows
            // "01:05".
            int second = (currentRingtone.getDuration() / 1000) % 60;
            // Taken modulo 60, so hours are dropped: 3,660,000 ms shows as "01:00".
            int minute = (currentRingtone.getDuration() / (1000 * 60)) % 60;
            // Visibility is set in both branches because a recycled holder may still carry GONE
            // from an earlier row.
            holder.durationText.setVisibility(View.VISIBLE);

            // Minutes and seconds are shown with two digits each
            holder.durationText.setText(String.format(Locale.US, "%02d:%02d", minute, second));
        } else {
            holder.durationText.setVisibility(View.GONE);
        }
    }


    /**
     * Every position gets the same type, so all rows switch layout together when the flag changes
     * and the list is rebound.
     */
    @Override
    public int getItemViewType(int position) {
        // now we have 2 type of views
        return MainActivity.playlistMode ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }


    /**
     * The cast holds because onCreateViewHolder only ever creates RingtoneViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // cast the holder to the right one and bind the data to the view
        bindViewHolder((RingtoneViewHolder) holder, position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRingtoneViewHolder(parent, viewType);
    }


}
