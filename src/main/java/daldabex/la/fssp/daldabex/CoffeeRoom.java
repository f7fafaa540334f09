/*
 * Shows a list of question records from Parse as rows in a RecyclerView, one row per list entry in
 * list order. onCreateViewHolder inflates a question_cell row and QuestionVH looks up its views
 * once, then onBindViewHolder fetches the question's author in the background and fills the whole
 * row inside that callback. The same callback wires the like, answer, report and
 * attachment-preview actions. The like action changes the question record and saves it, and a new
 * like also notifies the author with a push and an activity record. The list is held by reference
 * from the constructor, so getItemCount and the answer and report handlers read whatever it holds
 * when they run.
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

public class CoffeeRoom extends RecyclerView.Adapter<CoffeeRoom.QuestionVH> {

    /**
     * Backing list shared with the caller, not copied; positions given to bind and stored on the
     * buttons are indexes into it.
     */
    private List<ParseObject> questionsArray;
    /**
     * Used to start ImagePreview and Tea, to build the report dialogs and to send the push;
     * inflation uses the parent's context instead.
     */
    private Context context;

    public CoffeeRoom(Context context, List<ParseObject> questionsArray) {
        this.context = context;
        this.questionsArray = questionsArray;
    }

    @Override
    public QuestionVH onCreateViewHolder(ViewGroup parent, int viewType) {
        Context mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's root params are resolved against it.
        View view = inflater.inflate(R.layout.question_cell, parent, false);
        return new QuestionVH(view);
    }

    @Override
    public void onBindViewHolder(QuestionVH holder, int position) {
        // position indexes questionsArray directly, so it must be in range for the list as it
        // stands at bind time.
        final ParseObject qObj = questionsArray.get(position);
        // A question with no author pointer gets no tag and no text here, so a recycled row keeps
        // whatever it showed for its previous question.
        if (qObj.getParseObject(Configs.COFFEE_USER_POINTER) != null) {
            // The whole row is filled inside this callback, after the author has been fetched if
            // it was not already loaded. The row is still filled when the fetch fails, because
            // user is checked for null before use. The row's tag names the question it is bound
            // to now, so a late callback for a question that the row no longer shows does nothing.
            holder.itemView.setTag(qObj);
            qObj.getParseObject(Configs.COFFEE_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject user, ParseException e) {
                    if (holder.itemView.getTag() != qObj) return;
                    if (user!=null && user.getString(Configs.USER_USERNAME)!=null){
                        holder.fnTxt.setText(user.getString(Configs.USER_USERNAME));
                    }
                    Date answDate = qObj.getCreatedAt();
                    // Pattern gives a month abbreviation, two-digit day and four-digit year, a
                    // bar, then 12-hour time with an AM/PM marker; the default locale decides the
                    // month name and marker.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy | hh:mm a");
                    holder.dateTxt.setText(sdf.format(answDate));
                    holder.questTxt.setText(qObj.getString(Configs.COFFEE_TEXT));

                    String infoStr;
                    String likesStr;
                    String replyStr;
                    // getNumber serves only as a presence check, so a missing count shows "0
                    // Likes" without calling the rounding helper.
                    if (qObj.getNumber(Configs.COFFEE_LIKES)!=null){
                        String n=Configs.roundThousandsIntoK(qObj.getInt(Configs.COFFEE_LIKES));
                        likesStr=n+" Likes";
                    }else{
                        likesStr="0 Likes";
                    }

                    if (qObj.getNumber(Configs.COFFEE_ANSWERS)!=null){
                        String n=Configs.roundThousandsIntoK(qObj.getInt(Configs.COFFEE_ANSWERS));
                        replyStr=n+" Replies";
                    }else{
                        replyStr="0 Replies";
                    }

                    // Two spaces separate the parts; helper results "3" and "12" give "3 Likes  12
                    // Replies".
                    infoStr=likesStr+"  "+replyStr;

                    holder.infoTxt.setText(infoStr);

                    // The logo is set before any download so a recycled row never keeps the
                    // previous author's avatar while the new one loads.
                    holder.avImage.setImageResource(R.drawable.logo);
                    if (user != null && user.get(Configs.USER_AVATAR) != null) {
                        ParseFile avFile = (ParseFile)user.get(Configs.USER_AVATAR);

                        if (avFile != null) {
                            // Downloaded and decoded off the bind path; a failed download or bytes
                            // that do not decode to a bitmap leave the logo in place, and so does a
                            // download that ends after the row was bound to another question.
                            avFile.getDataInBackground(new GetDataCallback() {
                                public void done(byte[] data, ParseException e) {
                                    if (e == null && holder.itemView.getTag() == qObj) {
                                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        if (bmp!=null) {
                                            holder.avImage.setImageBitmap(bmp);
                                        }
                                    }
                                }
                            });
                        }else{
                            holder.avImage.setImageResource(R.drawable.logo);
                        }
                    }

                    // Captured once per bind and reused by the like handler and its notification,
                    // so both use the user who was current when the row was bound.
                    final ParseUser currUser = ParseUser.getCurrentUser();
                    // getList is used without a null check, so each question needs a liked-by
                    // list; the button reads LIKED when that list holds the current user's object
                    // id.
                    if (qObj.getList(Configs.COFFEE_LIKED_BY).contains(currUser.getObjectId())){
                        holder.likeButt.setText("LIKED");
                    }else{
                        holder.likeButt.setText("LIKE");
                    }

                    // getBoolean gives false for a missing field, so questions without the flag
                    // hide the attachment.
                    boolean hasImage=qObj.getBoolean(Configs.COFFEE_HAS_IMAGE);
                    if (hasImage){
                        holder.attachmentImg.setVisibility(View.VISIBLE);
                        // Clipping makes the image follow the view's outline shape instead of
                        // drawing past it.
                        holder.attachmentImg.setClipToOutline(true);
                        Configs.getParseImage(holder.attachmentImg, qObj, Configs.COFFEE_IMAGE);
                        holder.attachmentImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent imagePrev = new Intent(context, ImagePreview.class);
                                Bundle extras = new Bundle();
                                // Only the object id is passed, under the key objectID.
                                extras.putString("objectID", qObj.getObjectId());
                                imagePrev.putExtras(extras);
                                context.startActivity(imagePrev);
                            }
                        });

                    }else{
                        // GONE also removes the view's space from the layout.
                        holder.attachmentImg.setVisibility(View.GONE);

                    }

                    // Each click re-reads the liked-by list, so clicks alternate between unlike
                    // and like; the button text and the local record change at once and the save
                    // runs in the background.
                    holder.likeButt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<String> likesList = qObj.getList(Configs.COFFEE_LIKED_BY);
                            if (likesList.contains(currUser.getObjectId())){
                                holder.likeButt.setText("LIKE");
                                likesList.remove(currUser.getObjectId());
                                // increment sends a delta rather than a computed total, so a count
                                // of 5 becomes 4 once saved.
                                qObj.increment(Configs.COFFEE_LIKES, -1);
                                // put writes the changed list back to the field so it is part of
                                // the save.
                                qObj.put(Configs.COFFEE_LIKED_BY, likesList);
                                qObj.saveInBackground();
                            }else{
                                holder.likeButt.setText("LIKED");
                                likesList.add(currUser.getObjectId());
                                qObj.increment(Configs.COFFEE_LIKES, +1);
                                qObj.put(Configs.COFFEE_LIKED_BY, likesList);
                                qObj.saveInBackground();

                                // Only a new like reaches the author. It sends a push and stores
                                // an activity row with the author as current user and the liker as
                                // other user; removing a like sends nothing, and so does a like
                                // whose author can't be fetched.
                                qObj.getParseUser(Configs.COFFEE_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                                    @Override
                                    public void done(ParseUser user, ParseException e) {
                                        if (e != null) return;
                                        // With liker username U and question text Q the text is "U
                                        // liked your question: Q", used for both the push and the
                                        // activity record.
                                        String notText=currUser.getString(Configs.USER_USERNAME)+" liked your question: " + qObj.getString(Configs.COFFEE_TEXT);
                                        Configs.sendPushNotification(notText, user, context);

                                        ParseObject activity = new ParseObject(Configs.ACTIVITY_CLASS_NAME);
                                        activity.put(Configs.ACTIVITY_CURRENT_USER, user);
                                        activity.put(Configs.ACTIVITY_OTHER_USER, currUser);
                                        activity.put(Configs.ACTIVITY_TEXT, notText);
                                        activity.saveInBackground();
                                    }
                                });
                            }
                        }
                    });


                    // The position is stored on the button and read back at click time from
                    // questionsArray, not from qObj, so the click opens whichever question is at
                    // that index then.
                    holder.answButt.setTag(position);
                    holder.answButt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ParseObject qObj = questionsArray.get((Integer)holder.answButt.getTag());
                            Intent tea = new Intent(context, Tea.class);
                            // Tea receives the question's id under the key objectID.
                            tea.putExtra("objectID", qObj.getObjectId());
                            context.startActivity(tea);
                        }
                    });

                    // Same position-in-tag scheme as the answer button; the OK handler below reads
                    // it back.
                    holder.repButt.setTag(position);
                    holder.repButt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            final EditText editTxt = new EditText(context);
                            editTxt.setHint("");
                            // Add the buttons
                            builder.setMessage("Briefly tell us the reason why you're reporting this post.")
                                    .setView(editTxt)
                                    .setTitle(R.string.app_name)
                                    .setIcon(R.drawable.logo)
                                    .setNegativeButton("Cancel", null)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ParseObject qObj = questionsArray.get((Integer)holder.repButt.getTag());
                                    // Sets the reported flag and stores the typed reason, which
                                    // may be empty since nothing checks it.
                                    qObj.put(Configs.COFFEE_IS_REPORTED, true);
                                    qObj.put(Configs.COFFEE_REPORT_MESSAGE, editTxt.getText().toString());
                                    qObj.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // The keyboard is dismissed on both outcomes; a failed
                                            // save shows its message and skips the thanks dialog.
                                            Home.dismisskeyboard();
                                            if (e != null) {
                                                Configs.simpleAlert(e.getMessage(), context);
                                                return;
                                            }
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            // Add the buttons
                                            builder.setMessage("Thanks for reporting this post.")
                                                    .setTitle(R.string.app_name)
                                                    .setIcon(R.drawable.logo)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // After the thanks is confirmed, Home queries the
                                                            // questions again.
                                                            Home.queryQuestions();
                                                        }
                                                    });

                                            AlertDialog dialog1 = builder.create();
                                            dialog1.show();
                                        }
                                    });
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so whoever changes it must notify the adapter.
        return questionsArray.size();
    }

    /**
     * Holds the row's views, found once when the row is inflated so each bind skips the view-tree
     * search.
     */
    public class QuestionVH extends RecyclerView.ViewHolder {

        private TextView fnTxt;
        private TextView dateTxt;
        private TextView questTxt;
        private TextView infoTxt;
        private ImageView avImage;
        private Button likeButt;
        private ImageView attachmentImg;
        private Button answButt;
        private Button repButt;

        public QuestionVH(View itemView) {
            super(itemView);
            fnTxt=(TextView)itemView.findViewById(R.id.qFullNameTxt);
            dateTxt=(TextView)itemView.findViewById(R.id.qDateTxt);
            questTxt=(TextView)itemView.findViewById(R.id.qQuestionTxt);
            infoTxt=(TextView)itemView.findViewById(R.id.qInfoTxt);
            avImage=(ImageView)itemView.findViewById(R.id.qAvatarImg);
            likeButt=(Button)itemView.findViewById(R.id.qLikeButt);
            attachmentImg=(ImageView)itemView.findViewById(R.id.qcAttachmentImg);
            answButt=(Button)itemView.findViewById(R.id.qAnwerButt);
            repButt=(Button)itemView.findViewById(R.id.qReportButt);
        }
    }
}
