/*
 * Shows the review photos that DetailAdapter passes in as an auto-cycling slider. onCreate reads
 * four URL extras and keeps them, in insertion order, only when they form an unbroken run starting
 * from the main image. It then adds one captioned slide per kept URL. Tapping a slide shows its
 * key in a toast, page changes are logged, and auto-cycling stops in onStop.
 */
package com.welmebex.reviews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.HashMap;
import java.util.LinkedHashMap;

//Display the review images in a slider
public class PhotoActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener,
       ViewPagerEx.OnPageChangeListener {

    /**
     * Maps a key such as "image_main" to its URL; the key also serves as the slide caption and the
     * tap message.
     */
    HashMap<String,String> Hash_file_maps ;
    SliderLayout sliderLayout;

    private String image;
    private String image_two;
    private String image_three;
    private String image_four;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);



        // Insertion order, so the main image is the first slide
        Hash_file_maps = new LinkedHashMap<>();

        //slider used to slide across multiple photos
        sliderLayout = (SliderLayout)findViewById(R.id.slider);

        //get the image urls passed in the intent
        image =getIntent().getExtras().getString("image_main");
        image_two = getIntent().getExtras().getString("image_two");
        image_four = getIntent().getExtras().getString("image_four");
        image_three= getIntent().getExtras().getString("image_three");

        //prevent adding null value to slider layout
        if (image != null && image_two == null && image_three == null && image_four == null){

            // Only four patterns load: main only; main and two; main to three; all four. Any other
            // mix, such as a null main image, or image three set while image two is null, matches
            // no branch and leaves the map empty, so no slides are added.
            Hash_file_maps.put("image_main", image);

        }else if(image != null && image_two != null && image_three == null && image_four==null){

            Hash_file_maps.put("image_main", image);
            Hash_file_maps.put("image_two", image_two);

        } else if(image != null && image_two != null && image_three != null && image_four==null){

            Hash_file_maps.put("image_main", image);
            Hash_file_maps.put("image_two", image_two);
            Hash_file_maps.put("image_three", image_three);

        } else if(image != null && image_two != null && image_three != null && image_four!=null){

            Hash_file_maps.put("image_main", image);
            Hash_file_maps.put("image_two", image_two);
            Hash_file_maps.put("image_three", image_three);
            Hash_file_maps.put("image_four", image_four);

        }

        //used to populate image in the slider layout
        for(String name : Hash_file_maps.keySet()){

            TextSliderView textSliderView = new TextSliderView(this);

            textSliderView
                    .description(name)
                    .image(Hash_file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            // The bundle stores the key under "extra" so onSliderClick can read it back.
            textSliderView.bundle(new Bundle());

            textSliderView.getBundle()
                    .putString("extra",name);

            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 10000 ms, ten seconds, before the slider moves on.
        sliderLayout.setDuration(10000);
        sliderLayout.addOnPageChangeListener(this);
    }

    @Override
    protected void onStop() {
        // Stops the auto-cycle timer while the activity is not visible.
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Shows the tapped slide's key, for example "image_two".
        Toast.makeText(this,"" + slider.getBundle().get("extra"),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        Log.d("Reviews App", "Page Changed: "+position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
