/*
 * Shows coffee room posts in a RecyclerView and wires up each row's actions. For every bound row,
 * the poster's user object is fetched in the background. All row content and click handlers are
 * then set inside that callback, and the item view's tag lets a recycled holder ignore late
 * results. A like toggles the current user's id in a list on the post, moves a counter by one and
 * saves the post; a new like also notifies the poster and stores an activity object. The answer
 * button opens Tea, the attachment opens ImagePreview, and the report button saves a flag and a
 * reason and then asks Home to reload.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the coffee room list. Each row is a Parse post from coffeeArray, shown in a
 * question_cell layout. The list is kept as passed in, so the row count always follows its current
 * size.
 */
public class CoffeeAdapter extends RecyclerView.Adapter<CoffeeAdapter.CoffeeVH> {

    /**
     * Used to start Tea and ImagePreview, to build the report and thanks dialogs, and as the
     * context for the Configs alert and push calls, so it needs to be a context that can show
     * dialogs.
     */
    private Context context;
    /**
     * Answer and report clicks index into this same list with the position recorded at bind time,
     * so they act on whatever post sits at that index when the click happens.
     */
    private List<ParseObject> coffeeArray;


    /**
     * Only stores both arguments; nothing is loaded here, and each row is filled when it is bound.
     */
    public CoffeeAdapter(Context context, List<ParseObject> coffeeArray) {
        this.context = context;
        this.coffeeArray = coffeeArray;
    }

    /**
     * Holds the views of one question_cell row, looked up once when the row is inflated so that
     * binding only has to set their content and listeners.
     */
    public class CoffeeVH extends RecyclerView.ViewHolder{

        private TextView fnTxt;
        private TextView dateTxt;
        private TextView questTxt;
        private TextView infoTxt;
        private ImageView avImage;
        private Button likeButt;
        private ImageView attachmentImg;
        private Button answButt;
        private Button repButt;

        public CoffeeVH(@NonNull View itemView) {
            super(itemView);

            fnTxt = itemView.findViewById(R.id.qFullNameTxt);
            dateTxt = itemView.findViewById(R.id.qDateTxt);
            questTxt = itemView.findViewById(R.id.qQuestionTxt);
            infoTxt = itemView.findViewById(R.id.qInfoTxt);
            avImage = itemView.findViewById(R.id.qAvatarImg);
            likeButt = itemView.findViewById(R.id.qLikeButt);
            attachmentImg = itemView.findViewById(R.id.qcAttachmentImg);
            answButt = itemView.findViewById(R.id.qAnwerButt);
            repButt = itemView.findViewById(R.id.qReportButt);


        }
    }

    @NonNull
    @Override
    public CoffeeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; every
        // view type gets the same question_cell layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_cell, parent, false);
        return new CoffeeVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CoffeeVH holder, final int position) {

        // Captured as final, so every callback and click handler created below refers to this post
        // even after the holder is bound to another one.
        final ParseObject qObj = coffeeArray.get(position);

        // Only posts that point to a poster are bound; for any other post this method sets nothing
        // on the holder.
        if (qObj.getParseObject(Configs.COFFEE_USER_POINTER) != null){


            // The callback's exception is not checked and object may be null. So poster fields are
            // guarded by null checks, while post fields are set either way. The holder's tag names
            // the post it is bound to now, so a late callback for an earlier post does nothing.
            holder.itemView.setTag(qObj);
            // fetchIfNeeded skips the network when the pointer already has its data. The callback
            // runs on the main thread, so it may touch views, and every row field and handler
            // below is set only once it has run.
            qObj.getParseObject(Configs.COFFEE_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (holder.itemView.getTag() != qObj) return;

                    // Set Full Name of Poster
                    if (object != null && object.getString(Configs.USER_FULLNAME) != null){
                        String fullName = object.getString(Configs.USER_FULLNAME);
                        holder.fnTxt.setText(fullName);
                    }

                    // Set Date of Q
                    Date createdAt = qObj.getCreatedAt();
                    // Uses the device's default locale: abbreviated month, two-digit day and
                    // four-digit year, then a bar and 12-hour time with an AM/PM marker.
                    SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy | hh:mm a");
                    holder.dateTxt.setText(df.format(createdAt));

                    // Set Q Text
                    holder.questTxt.setText(qObj.getString(Configs.COFFEE_TEXT));

                    // Set Info (likes & answers)
                    String likes = "0 Likes";
                    // A missing count field leaves its part at zero. For example, a post with no
                    // likes field shows 0 Likes, then two spaces, then the rounded reply count
                    // followed by Replies.
                    String answers = "0 Replies";
                    if (qObj.getNumber(Configs.COFFEE_LIKES) != null)
                        likes = Configs.roundThousandsIntoK(qObj.getInt(Configs.COFFEE_LIKES)) + " Likes";
                    if (qObj.getNumber(Configs.COFFEE_ANSWERS) != null)
                        answers = Configs.roundThousandsIntoK(qObj.getInt(Configs.COFFEE_ANSWERS)) + " Replies";
                    String allInfo = likes + "  " + answers;
                    holder.infoTxt.setText(allInfo);


                    // Set Avatar
                    // Listen for Avatar If it has a custom image
                    // Set default image before fetching
                    holder.avImage.setImageResource(R.drawable.incognito);

                    //check if the poster has an avatar
                    if (object != null && object.get(Configs.USER_AVATAR) != null) {
                        //run code to get the avatar in background
                        ParseFile avatarFile = (ParseFile) object.get(Configs.USER_AVATAR);
                        //Run in Background
                        if (avatarFile != null) {
                            // The placeholder set above stays when the download fails, the bytes
                            // don't decode or the holder was bound to another post meanwhile.
                            // Only a decoded bitmap replaces it.
                            avatarFile.getDataInBackground(new GetDataCallback() {
                                @Override
                                public void done(byte[] data, ParseException e) {
                                    if (e == null && holder.itemView.getTag() == qObj) {
                                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        if (imageBitmap != null) {
                                            holder.avImage.setImageBitmap(imageBitmap);
                                        }
                                    }
                                }
                            });
                        } else {
                            holder.avImage.setImageResource(R.drawable.incognito);
                        }
                    }

                    // Set Like Button text
                    final ParseUser currUser = ParseUser.getCurrentUser();
                    // The label depends only on whether the current user's object id is in the
                    // liked-by list, so this needs a logged-in user and a liked-by list on the
                    // post.
                    if (qObj.getList(Configs.COFFEE_LIKED_BY).contains(currUser.getObjectId())){
                        holder.likeButt.setText("UN-LIKE");
                    } else {
                        holder.likeButt.setText("LIKE");
                    }



                    // Set image (check first if there's an image)
                    if (qObj.getBoolean(Configs.COFFEE_HAS_IMAGE)){
                        // Visibility is set in both branches because a recycled holder may still
                        // show an earlier post's attachment.
                        holder.attachmentImg.setVisibility(View.VISIBLE);
                        // Clips the picture to the view's outline, which by default follows its
                        // background shape.
                        holder.attachmentImg.setClipToOutline(true);
                        // method to get whatever image in parse and place into ImageView
                        Configs.getParseImage(holder.attachmentImg, qObj, Configs.COFFEE_IMAGE);
                        holder.attachmentImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ImagePreview gets only the post's object id under objectID and
                                // loads the image itself.
                                Intent ipr = new Intent(context, ImagePreview.class);
                                Bundle b = new Bundle();
                                b.putString("objectID", qObj.getObjectId());
                                ipr.putExtras(b);
                                context.startActivity(ipr);
                            }
                        });
                    } else {
                        holder.attachmentImg.setVisibility(View.GONE);
                    }



                    // Add LIKE Functionality
                    holder.likeButt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The list is read from the post at click time, so repeated taps
                            // alternate between the two branches. It is changed in place and then
                            // put back on the post so that the save includes it, and the label
                            // changes before the save starts.
                            List likeArray = qObj.getList(Configs.COFFEE_LIKED_BY);
                            if (likeArray.contains(currUser.getObjectId())){
                                holder.likeButt.setText("LIKE");
                                likeArray.remove(currUser.getObjectId());
                                // increment records a relative change of one, so likes and
                                // un-likes from several users add up on the server instead of
                                // overwriting one stored total.
                                qObj.increment(Configs.COFFEE_LIKES, -1);
                                qObj.put(Configs.COFFEE_LIKED_BY, likeArray);
                                qObj.saveInBackground();
                            } else {
                                // liking a post
                                holder.likeButt.setText("UN-LIKE");
                                likeArray.add(currUser.getObjectId());
                                qObj.increment(Configs.COFFEE_LIKES, 1);
                                qObj.put(Configs.COFFEE_LIKED_BY, likeArray);
                                qObj.saveInBackground();


                                // Send Push Notification in Parse
                                qObj.getParseUser(Configs.COFFEE_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                                    @Override
                                    public void done(ParseUser user, ParseException e) {
                                        // Only likes notify the poster, never un-likes. The text
                                        // is the liker's full name followed by the post text. A
                                        // poster that can't be fetched gets nothing.
                                        if (e != null) return;
                                        String pushText = currUser.getString(Configs.USER_FULLNAME) + " liked your Coffee Room Post: " + qObj.getString(Configs.COFFEE_TEXT);
                                        Configs.sendPushNotification(pushText, user, context);

                                        // Also add activity for it
                                        ParseObject activityObj = new ParseObject(Configs.ACTIVITY_CLASS_NAME);
                                        activityObj.put(Configs.ACTIVITY_CURRENT_USER, user);
                                        activityObj.put(Configs.ACTIVITY_OTHER_USER, currUser);
                                        activityObj.put(Configs.ACTIVITY_TEXT, pushText);
                                        activityObj.saveInBackground();
                                    }
                                });
                            }
                        }
                    });


                    // Set up the tag for the answButt
                    holder.answButt.setTag(position);

                    // Add Answer Click
                    holder.answButt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the post at the stored position and passes Tea only its object
                            // id under objectID.
                            ParseObject qObj2 = coffeeArray.get((Integer) holder.answButt.getTag());
                            Intent tea = new Intent(context, Tea.class);
                            tea.putExtra("objectID", qObj2.getObjectId());
                            context.startActivity(tea);
                        }
                    });

                    // Set up the tag for the repButt
                    holder.repButt.setTag(position);

                    // Report Click
                    holder.repButt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
                            // The field added to the dialog; whatever is typed in it, including
                            // nothing, is saved as the report message.
                            final EditText editTxt = new EditText(context);
                            editTxt.setHint("");


                            aBuilder.setMessage("Briefly tell us the reason why you're reporting this post.")
                                    .setView(editTxt)
                                    .setTitle(R.string.app_name)
                                    .setIcon(R.drawable.logo)
                                    .setNegativeButton("Cancel", null)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On OK the post is looked up again from the stored
                                            // position, marked as reported, and given the typed
                                            // reason before it is saved.
                                            ParseObject itemOb = coffeeArray.get((Integer) holder.repButt.getTag());
                                            itemOb.put(Configs.COFFEE_IS_REPORTED, true);
                                            itemOb.put(Configs.COFFEE_REPORT_MESSAGE, editTxt.getText().toString());

                                            // A failed save shows its error instead of the thanks
                                            // dialog.
                                            itemOb.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    // dismiss keyboard
                                                    Home.dismisskeyboard();
                                                    if (e != null) {
                                                        Configs.simpleAlert(e.getMessage(), context);
                                                        return;
                                                    }

                                                    // Show confirmation msg.
                                                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
                                                    aBuilder.setMessage("Thanks for reporting this post.")
                                                            .setTitle(R.string.app_name)
                                                            .setIcon(R.drawable.logo)
                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Reload the list
                                                                    Home.queryQuestions();
                                                                }
                                                            });
                                                    aBuilder.create().show();
                                                }
                                            });
                                        }
                                    });

                            // Only the prompt is shown here; the save and the thanks dialog follow
                            // from its OK button.
                            aBuilder.create().show();
                        }
                    });

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return coffeeArray.size();
    }


}
