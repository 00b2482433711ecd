/*
 * Collects a sequence of library guide objects for one activity and plays them one after another.
 * addGuide builds each entry from a layout id, the shared mask colour and a list of HighLight
 * items. showGuides wires a callback into every entry: the first entry reports the start, each
 * entry's b callback calls b() on the next entry, and the last one ends with onStepFinish. The
 * activity is held weakly, so guides must be added while it is still alive.
 */
package com.calvito.lskj_base.ui;

import android.app.Activity;
import android.graphics.Color;

import com.app.hubert.library.HighLight;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideHelper {
    private List<com.app.hubert.library.b> guides;
    private WeakReference<Activity> activityRef;
    private final String tag;
    /**
     * Black at alpha 200 of 255, about 78 percent opaque.
     */
    private int maskColor = Color.argb(200,0,0,0);
    private StepListener stepListener;

    public interface StepListener{
        public void onStepStart();
        public void onStepFinish();
    }
    public GuideHelper(Activity activity,String tag){
        activityRef = new WeakReference<>(activity);
        this.tag = tag;
        guides = new ArrayList<>();
    }

    public void showGuides(){

        if(guides.size()>0){
            for (int i = 0; i < guides.size(); i++) {
                final int stepIndex = i;
                // Callbacks are registered on all entries before the first one is started;
                // stepIndex is copied into a final local so each callback knows its own position.
                guides.get(i).a(new com.app.hubert.library.f() {
                    @Override
                    public void a(com.app.hubert.library.b guide) {
                        if(stepIndex==0&&stepListener!=null){
                            stepListener.onStepStart();
                        }
                    }

                    @Override
                    public void b(com.app.hubert.library.b guide) {
                        if((stepIndex+1)!=guides.size()){
                            guides.get(stepIndex+1).b();
                        }else{
                            if(stepListener!=null)
                                stepListener.onStepFinish();
                        }
                    }
                });
            }
            guides.get(0).b();
        }
    }
    public void addGuide(int viewLayoutId,List<HighLight> highLights){
        // The label passed is tag plus the current count, so tag home gives home0, home1 and so on
        // for successive entries.
        com.app.hubert.library.b guide = com.app.hubert.library.e.a(activityRef.get())
                .a(tag+guides.size())
                .a(viewLayoutId, new int[0])
                .a(maskColor)
                .a();
        for (HighLight highLight : highLights) {
            guide.a().add(highLight);
        }
        addStep(guide);
    }
    public void addGuides(int viewLayoutId,HighLight... iHighLights){
        // An empty call adds nothing.
        if(iHighLights.length>0){
            List<HighLight> highLights = new ArrayList<>();
            highLights.addAll(Arrays.asList(iHighLights));
            addGuide(viewLayoutId, highLights);
        }
    }

    public void addStep(com.app.hubert.library.b guide){
        guides.add(guide);
    }
    public void setStepListener(StepListener stepListener){
        this.stepListener = stepListener;
    }


}
