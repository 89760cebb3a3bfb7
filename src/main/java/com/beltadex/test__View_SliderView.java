/*
 * Fills two slider widgets from the layout and gives each a SliderEvent whose callbacks report
 * clicks, react to page changes and prepare each page's view as it is built. The first slider is
 * built from a list of image URLs, and each of its pages is loaded as a picture. The second slider
 * is built from three custom page layouts, each paired with one URL value. _OnInit sets the
 * content view before calling test001 and test002, because both look up their slider with
 * findViewById.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Helper.UtilHelper;
import Fast.View.SliderView;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

/***********************************************
 * 实例功能描述（用来演示功能代码）
 */
public class test__View_SliderView extends BaseActivity {
    @Override
    protected void _OnInit() {
        setContentView(R.layout.test__view_sliderview);
        test001();
        test002();
    }

    private void test001() {
        SliderView slider1 = (SliderView) findViewById(R.id.slider1);
        String[] ImageUrls = new String[]{
                "http://www.slider-demo.example/upload/20150715/201507151311111201.jpg",
                "http://www.slider-demo.example/upload/20150715/201507151236009477.jpg",
                "http://www.slider-demo.example/upload/20150715/201507151136072112.jpg",
                "http://www.slider-demo.example/upload/20150715/201507151304581546.jpg"
        };
        // Each URL becomes one page and comes back as the value argument of Item_View, which is
        // why that callback can use toString to get the image address.
        slider1.addSliderImageUrls(ImageUrls);
        slider1.setSliderEvent(new SliderView.SliderEvent() {
            @Override
            public void Item_Click(View view, int postion) {
                UtilHelper.MessageShow(postion + "");
            }

            @Override
            public void Item_Changed(View view, Object value, int postion) {
            }

            @Override
            public void Item_View(View view, Object value, int postion) {
                // The cast assumes that every page made by addSliderImageUrls is an ImageView.
                // Adjusting view bounds lets its height follow the picture's aspect ratio.
                ImageView img = (ImageView) view;
                img.setAdjustViewBounds(true);
                imageHelper.setImageViewTask(img, value.toString());
            }
        });
    }

    private void test002() {
        SliderView slider2 = (SliderView) findViewById(R.id.slider2);
        String[] ImageUrls = new String[]{
                "http://www.slider-demo.example/upload/20150715/201507151311111201.jpg",
                "http://www.slider-demo.example/upload/20150715/201507151236009477.jpg",
                "http://www.slider-demo.example/upload/20150715/201507151136072112.jpg",
                "http://www.slider-demo.example/upload/20150715/201507151304581546.jpg"
        };
        // Each call pairs a page layout with one value, and that value reaches the callbacks for
        // that page.
        slider2.addSliderView(R.layout.test__view_sliderview002_tem001, ImageUrls[0]);
        slider2.addSliderView(R.layout.test__view_sliderview002_tem002, ImageUrls[1]);
        slider2.addSliderView(R.layout.test__view_sliderview002_tem003, ImageUrls[2]);
        slider2.setSliderTurnOne(true);
        slider2.setSliderEvent(new SliderView.SliderEvent() {
            @Override
            public void Item_Click(View view, int postion) {
                UtilHelper.MessageShow(postion + "");
            }

            @Override
            public void Item_Changed(View view, Object value, int postion) {
                // The message appears only when the slider reports position 2, the same index
                // whose view gets a button handler in Item_View.
                if (postion == 2) {
                    UtilHelper.MessageShow("切换到最后一页啦");
                }
            }

            @Override
            public void Item_View(View view, Object value, int postion) {
                if (postion == 2) {
                    // The button1 lookup runs only for position 2, so the other pages are never
                    // searched for that id.
                    __.get(view, R.id.button1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            UtilHelper.MessageShow("还要还有很多!");
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void _OnResume() {
    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
