/*
 * Shows reviewed companies as cards with title, category, number of ratings, an average star
 * rating and one picture, and opens DetailActivity with that company's fields when a card is
 * tapped. The average is computed on every bind as the cumulative rating divided by the number of
 * ratings. The picture is the first non-null of the four image URLs, checked in the order main,
 * two, three, four. getFilter builds one CustomFilter over filterList and this adapter on first
 * use and returns that same instance afterwards.
 */
package com.welmebex.reviews;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

//display the reviewed companies loaded from the FIREBASE database
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeClassViewHolder> implements Filterable{

    /**
     * The displayed list; binding and getItemCount both read it, and it is the caller's list, not
     * a copy.
     */
    List<HomeClass> mHomeList;
    /**
     * Starts as the same list object as mHomeList, since the constructor assigns the same
     * reference; the filter is built with it.
     */
    List<HomeClass> filterList;
    /**
     * Created on the first getFilter call and reused after that.
     */
    CustomFilter filter;

    Context context;

    public HomeAdapter(List<HomeClass> mHomeList, Context context) {
        this.mHomeList = mHomeList;
        this.context = context;
        this.filterList =mHomeList ;


    }

    // Create the basic adapter extending from RecyclerView.Adapter
// Note that we specify the custom ViewHolder which gives us access to our views
    public class HomeClassViewHolder extends RecyclerView.ViewHolder {
        public TextView post_title;
        public TextView post_cat;
        public ImageView post_image;
        public RatingBar rating;
        public TextView post_number;




        public HomeClassViewHolder(View view) {
            super(view);

            post_title = (TextView) itemView.findViewById(R.id.post_title);
            post_cat = (TextView) itemView.findViewById(R.id.post_cat);
            post_image = (ImageView) itemView.findViewById(R.id.post_image);
            rating = (RatingBar) itemView.findViewById(R.id.rating);
            post_number=(TextView)itemView.findViewById(R.id.post_number);

        }


    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public HomeClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row, parent, false);


        return new HomeClassViewHolder(v);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(HomeClassViewHolder viewHolder, int position) {


        HomeClass c = mHomeList.get(position);
        final float cumulative = c.getCumulative_ratings();
        final int number = c.getNumber_ratings();
        final String title = c.getCompany_name();
        final String cat = c.getCategory();
        final String image = c.getImage_main();
        final String image_two = c.getImage_two();
        final String postedBy = c.getPosted_by();
        final String contact = c.getContact();
        final String image_three = c.getImage_three();
        final String image_four = c.getImage_four();
        final double latitude = c.getLatitude();
        final double longitude = c.getLongitude();

        // Float division: a cumulative 14 over 4 ratings gives 3.5 stars. With 0 ratings it yields
        // NaN or infinity instead of throwing.
        final float average_rating = cumulative / number;

        viewHolder.post_title.setText(title);
        viewHolder.post_cat.setText(cat);
        viewHolder.rating.setRating(average_rating);
        viewHolder.post_number.setText(String.valueOf(number));


        // The first non-null URL wins; for example, a null main image and a set image two loads
        // image two.
        if (image != null) {

            Picasso.with(context).load(image).resize(300, 300).into(viewHolder.post_image);

        }else if (image_two != null){


            Picasso.with(context).load(image_two).resize(300, 300).into(viewHolder.post_image);

        }else if (image_three != null){

            // Only this branch, among those with a URL, shows the placeholder while the image
            // loads.
            Picasso.with(context).load(image_three).placeholder(R.drawable.no_image_placeholder).resize(300, 300).into(viewHolder.post_image);

        }else if (image_four != null){

            Picasso.with(context).load(image_four).resize(300, 300).into(viewHolder.post_image);

        }else{

            // Every URL is null here, so Picasso makes no request and only sets the placeholder.
            Picasso.with(context).load(image).placeholder(R.drawable.no_image_placeholder).resize(300, 300).into(viewHolder.post_image);

        }



        // Replaced on every bind so a recycled card opens the company it now shows; the extras
        // carry the computed average as well as the raw cumulative total and count.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent detailsIntent = new Intent(v.getContext(), DetailActivity.class);

                detailsIntent.putExtra("image_main", image);
                detailsIntent.putExtra("image_two", image_two);
                detailsIntent.putExtra("category", cat);
                detailsIntent.putExtra("average", average_rating);
                detailsIntent.putExtra("title", title);
                detailsIntent.putExtra("postedBy", postedBy);
                detailsIntent.putExtra("number", number);
                detailsIntent.putExtra("cumul", cumulative);
                detailsIntent.putExtra("contact", contact);
                detailsIntent.putExtra("image_three", image_three);
                detailsIntent.putExtra("image_four", image_four);
                detailsIntent.putExtra("latitude", latitude);
                detailsIntent.putExtra("longitude", longitude);

                v.getContext().startActivity(detailsIntent);

            }
        });

    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        return mHomeList.size();
    }

    @Override
    public Filter getFilter() {



        // Built once, with filterList as it stands at that first call.
        if (filter == null){

            filter = new CustomFilter(filterList, this);

        }


        return filter;

    }
}
