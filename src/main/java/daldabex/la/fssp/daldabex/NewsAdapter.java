/*
 * Fills a RecyclerView with one card per Parse object from the list it is given, setting the
 * title, body text and creation time with fonts held in Configs. Each bind first clears the
 * recycled card. For objects that carry an image file, it then downloads the bytes in the
 * background and wires both the picture and the title to open NewsDetails for that object by its
 * id. The holder's tag keeps a late download from painting a card that has since been reused.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsVH> {
    private Context context;
    /**
     * Kept by reference, so the row count and every bind read the caller's list as it stands at
     * that moment.
     */
    List<ParseObject> newsArray;
    private int lastPosition = -1;

    public NewsAdapter(Context context, List<ParseObject> newsArray){
        this.context = context;
        this.newsArray = newsArray;
    }

    @Override
    public NewsVH onCreateViewHolder(ViewGroup viewGroup, int viewType){
        // Inflating against the parent without attaching lets the cell take the parent's layout
        // parameters while RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_news, viewGroup, false);
        return new NewsVH(view);
    }

    @Override
    public void onBindViewHolder(final NewsVH holder, int i){
        final ParseObject nObj = newsArray.get(i);

        holder.titleTxt.setTypeface(Configs.titSemibold);
        holder.titleTxt.setText(nObj.getString(Configs.BBA_TITLE));

        holder.newsTextTxt.setTypeface(Configs.titRegular);
        holder.newsTextTxt.setText(nObj.getString(Configs.BBA_TEXT));

        holder.dateTxt.setTypeface(Configs.titLight);
        Date theDate = nObj.getCreatedAt();
        // Month abbreviation, two-digit day and year, then a 12-hour time with an AM/PM marker, in
        // the device's default locale; a new formatter is built on every bind.
        DateFormat dateFormat=new SimpleDateFormat("MMM dd yyyy | hh:mm a");
        holder.dateTxt.setText(dateFormat.format(theDate));

        ParseFile imageFile=nObj.getParseFile(Configs.BBA_IMAGE);
        // Rows whose object has no image file get neither a picture nor tap handlers, so only rows
        // with an image open the details screen. A reused holder drops the earlier row's picture
        // and handlers first, and its tag names the row it shows now, so an image that arrives
        // after the holder moved on to another row is not shown.
        holder.itemView.setTag(nObj);
        holder.aImage.setImageDrawable(null);
        holder.aImage.setOnClickListener(null);
        holder.titleTxt.setOnClickListener(null);
        if(imageFile!=null){
            imageFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null && holder.itemView.getTag() == nObj){
                        // decodeByteArray gives null for bytes that are not a decodable image, so
                        // such a file leaves the cleared image empty instead of failing.
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bmp != null){
                            holder.aImage.setImageBitmap(bmp);
                        }
                    }
                }
            });
            holder.aImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Image and title build the same intent, passing the object's id under the key
                    // objectID, which NewsDetails reads to fetch the object again.
                    Intent intent=new Intent(context, NewsDetails.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("objectID",nObj.getObjectId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            holder.titleTxt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent=new Intent(context, NewsDetails.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("objectID",nObj.getObjectId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount(){
        return newsArray.size();
    }

    /**
     * Looks up each cell's views once when the cell is inflated, so rebinding a recycled cell only
     * sets text, fonts and listeners.
     */
    public class NewsVH extends RecyclerView.ViewHolder {
        private TextView titleTxt,newsTextTxt,dateTxt;
        private ImageView aImage;
        private Button catButt;

        public NewsVH(View v) {
            super(v);

            titleTxt=(TextView)v.findViewById(R.id.cnTitletxt);
            newsTextTxt=(TextView)v.findViewById(R.id.cnNewsTextTxt);
            dateTxt=(TextView)v.findViewById(R.id.cnDateTxt);
            aImage=(ImageView)v.findViewById(R.id.cnNewsImg);
        }
    }
}
