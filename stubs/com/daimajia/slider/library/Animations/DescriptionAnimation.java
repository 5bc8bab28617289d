// Stand-in for the slider library's com.daimajia.slider.library.Animations.DescriptionAnimation
// (the library is served but needs a support-v4 that is not): asks the slider to show each slide's
// description over the slide.
package com.daimajia.slider.library.Animations;

public class DescriptionAnimation {
}
