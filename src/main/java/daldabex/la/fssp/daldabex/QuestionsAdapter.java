/*
 * Shows announcement posts, stored under the BBA keys, in question_cell rows. Binding a row first
 * fetches the poster in the background. The name, date, text, okay count, avatar, attachment and
 * handlers are all set in that callback, and the item view's tag keeps a late callback from
 * writing into a holder that now shows another announcement. Tapping OK toggles the current user's
 * id in a liked-by list, moves the okay counter by one and saves. A new okay also pushes a notice
 * to the author and stores an activity object. Reporting saves a flag and a reason, then asks Home
 * to reload.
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

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionVH> {

    /**
     * Used to start ImagePreview, to build both report dialogs, and to pass to the Configs alert
     * and push calls.
     */
    private Context context;
    /**
     * The report handler reads from this list with the position saved on the button at bind time,
     * so it acts on whatever announcement is at that index when OK is tapped.
     */
    private List<ParseObject> questionsArray;


    /**
     * Stores the arguments as given; rows are filled only when RecyclerView binds them.
     */
    public QuestionsAdapter(Context context, List<ParseObject> questionsArray) {
        this.context = context;
        this.questionsArray = questionsArray;
    }


    /**
     * Caches the views of one question_cell row. Only the views that binding uses are looked up
     * here.
     */
    public class QuestionVH extends RecyclerView.ViewHolder{

        private TextView fnTxt;
        private TextView dateTxt;
        private TextView questTxt;
        private TextView infoTxt;
        private ImageView avImage;
        private Button likeButt;
        private ImageView attachmentImg;
        private Button repButt;
        private Button answButt;

        public QuestionVH(@NonNull View itemView) {
            super(itemView);

            fnTxt = itemView.findViewById(R.id.qFullNameTxt);
            dateTxt = itemView.findViewById(R.id.qDateTxt);
            questTxt = itemView.findViewById(R.id.qQuestionTxt);
            infoTxt = itemView.findViewById(R.id.qInfoTxt);
            avImage = itemView.findViewById(R.id.qAvatarImg);
            likeButt = itemView.findViewById(R.id.qLikeButt);
            attachmentImg = itemView.findViewById(R.id.qcAttachmentImg);
            repButt = itemView.findViewById(R.id.qReportButt);




        }
    }

    @NonNull
    @Override
    public QuestionVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; all rows
        // share one layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_cell, parent, false);
        return new QuestionVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final QuestionVH holder, final int position) {

        // Kept final so the fetch, download, like and attachment callbacks all work on this
        // announcement even if the holder is rebound before they run.
        final ParseObject qObj = questionsArray.get(position);

        // Announcements without an author pointer are skipped; nothing on their holder is set
        // here.
        if (qObj.getParseObject(Configs.BBA_USER_POINTER) != null){


            // The fetch exception is not checked and object may be null. Poster fields are
            // guarded, while announcement fields are set regardless. The holder's tag names the
            // announcement it is bound to now, so a late callback for an earlier one does nothing.
            holder.itemView.setTag(qObj);
            // The author is loaded only when the pointer lacks data. The callback runs on the main
            // thread, so it may update the row's views directly.
            qObj.getParseObject(Configs.BBA_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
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
                    // Default-locale pattern: short month name, two-digit day, four-digit year, a
                    // bar, then hour and minute on a 12-hour clock with AM or PM.
                    SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy | hh:mm a");
                    holder.dateTxt.setText(df.format(createdAt));

                    // Set Q Text
                    holder.questTxt.setText(qObj.getString(Configs.BBA_TEXT));

                    // Set Info (okays)
                    String likes = "0 Okays";

                    // Without a likes field the text stays at 0 Okays; otherwise the stored count
                    // goes through Configs.roundThousandsIntoK and gets the Okays suffix.
                    if (qObj.getNumber(Configs.BBA_LIKES) != null)
                        likes = Configs.roundThousandsIntoK(qObj.getInt(Configs.BBA_LIKES)) + " Okays";

                    holder.infoTxt.setText(likes);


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
                            // The incognito placeholder set above remains unless the download
                            // succeeds, the bytes decode and the holder still shows this row.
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
                    // Needs a logged-in user and a liked-by list on the announcement: OKAYED when
                    // the user's object id is in the list, OK otherwise.
                    if (qObj.getList(Configs.BBA_LIKED_BY).contains(currUser.getObjectId())){
                        holder.likeButt.setText("OKAYED");
                    } else {
                        holder.likeButt.setText("OK");
                    }



                    // Set image (check first if there's an image)
                    if (qObj.getBoolean(Configs.BBA_HAS_IMAGE)){
                        // Shown or hidden on every bind because holders are reused between
                        // announcements with and without images.
                        holder.attachmentImg.setVisibility(View.VISIBLE);
                        holder.attachmentImg.setClipToOutline(true);
                        // method to get whatever image in parse and place into ImageView
                        Configs.getParseImage(holder.attachmentImg, qObj, Configs.BBA_IMAGE);
                        holder.attachmentImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The preview activity receives only the object id under objectID
                                // and fetches the image on its own.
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

                            // The liked-by list read at click time decides the branch, so taps
                            // alternate between okaying and withdrawing. The list is modified in
                            // place and written back with put so the save carries it.
                            List likeArray = qObj.getList(Configs.BBA_LIKED_BY);
                            if (likeArray.contains(currUser.getObjectId())){
                                holder.likeButt.setText("OK");
                                likeArray.remove(currUser.getObjectId());
                                // increment stores a relative change, so concurrent okays from
                                // different users are summed on the server rather than overwriting
                                // one another.
                                qObj.increment(Configs.BBA_LIKES, -1);
                                qObj.put(Configs.BBA_LIKED_BY, likeArray);
                                qObj.saveInBackground();
                            } else {
                                // liking a post
                                holder.likeButt.setText("OKAYED");
                                likeArray.add(currUser.getObjectId());
                                qObj.increment(Configs.BBA_LIKES, 1);
                                qObj.put(Configs.BBA_LIKED_BY, likeArray);
                                qObj.saveInBackground();

                                // Send Push Notification in Parse
                                qObj.getParseUser(Configs.BBA_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                                    @Override
                                    public void done(ParseUser user, ParseException e) {
                                        // Only an "OK" sends a notification, and the text calls it
                                        // a view. An author that can't be fetched gets nothing.
                                        if (e != null) return;
                                        String pushText = currUser.getString(Configs.USER_FULLNAME) + " viewed your announcement: " + qObj.getString(Configs.BBA_TEXT);
                                        Configs.sendPushNotification(pushText, user, context);

                                        // Also add activity for it
                                        ParseObject activityObj = new ParseObject(Configs.ACTIVITY_CLASS_NAME);
                                        // The author is stored as the activity's current user and
                                        // the one who tapped OK as its other user, with the push
                                        // text as its text.
                                        activityObj.put(Configs.ACTIVITY_CURRENT_USER, user);
                                        activityObj.put(Configs.ACTIVITY_OTHER_USER, currUser);
                                        activityObj.put(Configs.ACTIVITY_TEXT, pushText);
                                        activityObj.saveInBackground();
                                    }
                                });
                            }
                        }
                    });



                    // Set up the tag for the repButt
                    holder.repButt.setTag(position);

                    // Report Click
                    holder.repButt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
                            // Its text, empty or not, becomes the stored report reason.
                            final EditText editTxt = new EditText(context);
                            editTxt.setHint("");


                            aBuilder.setMessage("Briefly tell us the reason why you're reporting this announcement.")
                                    .setView(editTxt)
                                    .setTitle(R.string.app_name)
                                    .setIcon(R.drawable.logo)
                                    .setNegativeButton("Cancel", null)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Re-reads the announcement at the stored position,
                                            // then marks it reported and attaches the reason
                                            // before saving.
                                            ParseObject itemOb = questionsArray.get((Integer) holder.repButt.getTag());
                                            itemOb.put(Configs.BBA_IS_REPORTED, true);
                                            itemOb.put(Configs.BBA_REPORT_MESSAGE, editTxt.getText().toString());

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
                                                    aBuilder.setMessage("Thanks for reporting this announcement.")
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

                            // Shows the prompt; saving and the thanks dialog happen only after its
                            // OK button.
                            aBuilder.create().show();
                        }
                    });

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return questionsArray.size();
    }


}
