/*
 * Static step methods with empty bodies; showAllSteps calls the first, then the second.
 */
package com.calvito.lskj_base.ui;

public class GuideSteps {
    static int currentStep = 1;
    public static void showAllSteps(){
        showFirstStep();
        showSecondStep();
    }
    public static void showFirstStep(){}
    public static void showSecondStep(){}

    public static void showThirdStep(){

    }

}
