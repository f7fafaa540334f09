/*
 * Binds story objects to RecyclerView cards that show the title, a line with the author and date,
 * a preview, a cover image, a featured badge, and likes and prayer counts. Tapping the card or the
 * preview opens StoryDetails with the story's object id. The adapter keeps the caller's list
 * reference, so the caller must report later changes to that list through the usual notify calls.
 * Each bind first fetches the story's author and fills the card in that callback.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.StoriesVH> {
    private List<ParseObject> storiesArray;
    /**
     * Used to start StoryDetails from the click handlers.
     */
    private Context context;

    public StoriesAdapter(Context context, List<ParseObject> storiesArray){
        this.storiesArray = storiesArray;
        this.context = context;
    }

    @NonNull
    @Override
    public StoriesVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach; RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_story, parent, false);
        return new StoriesVH(view);
    }

    @Override
    public void onBindViewHolder(final StoriesVH holder, int position) {
        final ParseObject sObj = storiesArray.get(position);

        // Read once per bind and compared with the author's id to choose the "created by" text.
        final ParseUser currUser = ParseUser.getCurrentUser();

        ParseObject userObj = sObj.getParseObject(Configs.PRQ_USER_POINTER);
        // All binding happens after the author fetch, so a recycled holder shows its previous
        // story until the callback runs. Nothing is bound when the fetch fails, or when the
        // holder's tag names another story by then.
        holder.itemView.setTag(sObj);
        userObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                // A failed fetch or a holder rebound to another story leaves the card untouched;
                // the tag check is a reference comparison against the captured story.
                if (e != null || holder.itemView.getTag() != sObj) return;
                holder.titleTxt.setTypeface(Configs.osBold);
                holder.titleTxt.setText(sObj.getString(Configs.PRQ_TITLE));

                holder.createdByDateButt.setTypeface(Configs.osSemibold);
                Date createdDate = sObj.getCreatedAt();
                // Only month, day and year are shown on the card, in the device's default locale.
                SimpleDateFormat date = new SimpleDateFormat("MMM dd yyyy");
                String stringDate = date.format(createdDate);
                // When the author is the signed-in user the line reads "created by YOU"; otherwise
                // it shows the author's username after "@".
                if(object.getObjectId().matches(currUser.getObjectId()))  {
                    holder.createdByDateButt.setText("created by YOU | " + stringDate);
                } else {
                    holder.createdByDateButt.setText("created by @ " + object.getString(Configs.USER_USERNAME) + " | " + stringDate);
                }

                // Corpo
                holder.prevTxt.setTypeface(Configs.osRegular);
                holder.prevTxt.setText(sObj.getString(Configs.PRQ_PARAGRAPH));

                // COVER
                Configs.getParseImage(holder.coverImg, sObj, Configs.PRQ_COVER_IMAGE);

                // FEATURED
                boolean featured = sObj.getBoolean(Configs.PRQ_IS_FEATURED);
                if(featured)  {
                    holder.featuredImage.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so cards with and
                    // without it keep the same layout.
                    holder.featuredImage.setVisibility(View.INVISIBLE);
                }

                // LIKES TXT
                int likes = sObj.getInt(Configs.PRQ_LIKES);
                holder.likesTxt.setTypeface(Configs.osRegular);
                holder.likesTxt.setText(Configs.roundThousandsIntoK(likes));

                // PARAGRAPHS TXT
                int paragraphs = sObj.getInt(Configs.PRQ_PRAYERS);
                holder.paragraphsTxt.setTypeface(Configs.osRegular);
                holder.paragraphsTxt.setText(Configs.roundThousandsIntoK(paragraphs));

                // OPEN STORY
                holder.card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, StoryDetails.class);
                        Bundle extras = new Bundle();
                        extras.putString("objectID", sObj.getObjectId());
                        i.putExtras(extras);
                        context.startActivity(i);
                    }
                });

                // OPEN STORY
                holder.prevTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, StoryDetails.class);
                        Bundle extras = new Bundle();
                        extras.putString("objectID", sObj.getObjectId());
                        i.putExtras(extras);
                        context.startActivity(i);
                    }
                });
            } // QUERY DONE
        });
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list as it is now, since the adapter does not copy it.
        return storiesArray.size();
    }

    /**
     * Looks up the card's views once per holder, so binding does not repeat findViewById on each
     * recycle.
     */
    public class StoriesVH extends RecyclerView.ViewHolder{
        private TextView titleTxt;
        private Button createdByDateButt;
        private TextView prevTxt;
        private ImageView coverImg;
        private ImageView featuredImage;
        private TextView likesTxt;
        private TextView paragraphsTxt;
        private CardView card_view;

        public StoriesVH(View itemView) {
            super(itemView);
            titleTxt = (TextView) itemView.findViewById(R.id.csTitleTxt);
            createdByDateButt = (Button) itemView.findViewById(R.id.csCreatedByDateButt);
            prevTxt = (TextView) itemView.findViewById(R.id.csPreviewTxt);
            coverImg = (ImageView) itemView.findViewById(R.id.csCoverImg);
            featuredImage = (ImageView) itemView.findViewById(R.id.csFeaturedImage);
            likesTxt = (TextView) itemView.findViewById(R.id.csLikesTxt);
            paragraphsTxt = (TextView) itemView.findViewById(R.id.csParagraphsTxt);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
