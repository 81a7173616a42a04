package com.mimero.wirelessusg2;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Measurement screen: each touch places a marker point, and once a measurement's last point is
 * placed it is drawn and its length, ellipse or gestational-age result is produced.
 */
public class SmartVUSView extends Activity implements OnProbeChanged, View.OnTouchListener,
        EasyPermissions.PermissionCallbacks{

    /**
     * Indexed [measurement][point]; point 0 to 2 is a marker view for one placed point.
     */
    MyImageView mesureImageview[][];  //measure ponit

    private USRawImage currentImage = null;
    float measureImageViewHeight;

    //measure
    private int ontuchTime =0;//record the numbers of drop point
    /**
     * Row of the measurement being placed. It must be set to a valid row before measureontuch
     * runs, or indexing with -1 throws.
     */
    public int measureTimes = -1;
    boolean isMeasure = false;
    int lastfinalI,lastfinalJ;
    DrawingActivity drawingActivity;
    MyScaleView scaleView;

    /**
     * Places point ontuchTime of measurement measureTimes at the touch position. Requires
     * currentImage to be non-null. A measureClass outside 0 to 7 places nothing.
     */
    public void measureontuch(MotionEvent e){

        for(int i = 0 ;i < 3;i++) {
            mesureImageview[measureTimes][i].setImagePNG(measureTimes * 2);
            mesureImageview[measureTimes][i].postInvalidate();
        }
        // measure classes placed with two points
        if(currentImage.measureClass[measureTimes]==0 || currentImage.measureClass[measureTimes]==2 || currentImage.measureClass[measureTimes]==3
                ||currentImage.measureClass[measureTimes]==4||currentImage.measureClass[measureTimes]==5) {
            // Two-point classes have no third point, so its marker is hidden and its stored
            // coordinates are zeroed. This keeps drawing from using a stale third point.
            mesureImageview[measureTimes][2].setVisibility(View.GONE);//make the 3rd point invisible
            currentImage.measureData[measureTimes][4] = 0.0f;//clear last measuredata
            currentImage.measureData[measureTimes][5] = 0.0f;

            if (ontuchTime == 0) {
                mesureImageview[measureTimes][0].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][0].setX(e.getX());
                mesureImageview[measureTimes][0].setY(e.getY());

                // measureData holds marker centres: the touch sets the marker's top-left, and half
                // its height is added. A touch at (100, 200) with a height of 40 is stored as
                // (120, 220).
                currentImage.measureData[measureTimes][0] = e.getX() + measureImageViewHeight /2 ;
                currentImage.measureData[measureTimes][1] = e.getY() + measureImageViewHeight /2 ;
            }
            if (ontuchTime == 1) {
                mesureImageview[measureTimes][1].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][1].setX(e.getX());
                mesureImageview[measureTimes][1].setY(e.getY());

                drawingActivity.setVisibility(View.VISIBLE);
                currentImage.measureData[measureTimes][2] = e.getX() + measureImageViewHeight /2;
                currentImage.measureData[measureTimes][3] = e.getY() + measureImageViewHeight /2;

                drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);//transfer data to drawingActivity class
                drawingActivity.postInvalidate();
                // The measurement is complete; lastfinalI/lastfinalJ record the last point placed.
                isMeasure = false;

                lastfinalI = measureTimes;
                lastfinalJ = ontuchTime;


                //setTextResult
                measureResult(currentImage.measureClass[measureTimes], measureTimes);
            }
        }
        // measure classes placed with three points
        else if(currentImage.measureClass[measureTimes]==1||
                currentImage.measureClass[measureTimes]==6||currentImage.measureClass[measureTimes]==7){
            if(ontuchTime ==0){
                mesureImageview[measureTimes][0].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][0].setX(e.getX());
                mesureImageview[measureTimes][0].setY(e.getY());
                currentImage.measureData[measureTimes][0] =e.getX()+ measureImageViewHeight /2 ;
                currentImage.measureData[measureTimes][1] =e.getY()+ measureImageViewHeight /2 ;
            }
            if(ontuchTime ==1){
                mesureImageview[measureTimes][1].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][1].setX(e.getX());
                mesureImageview[measureTimes][1].setY(e.getY());

                currentImage.measureData[measureTimes][2] =e.getX()+ measureImageViewHeight/2;
                currentImage.measureData[measureTimes][3] =e.getY()+ measureImageViewHeight/2;
            }
            // For three-point classes only the third touch completes the measurement and triggers
            // drawing.
            if(ontuchTime ==2){
                mesureImageview[measureTimes][2].setVisibility(View.VISIBLE);
                mesureImageview[measureTimes][2].setX(e.getX());
                mesureImageview[measureTimes][2].setY(e.getY());

                drawingActivity.setVisibility(View.VISIBLE);
                currentImage.measureData[measureTimes][4] = e.getX()+ measureImageViewHeight/2 ;
                currentImage.measureData[measureTimes][5] = e.getY()+ measureImageViewHeight/2;

                // This first drawing pass fills drawResultX3/drawResulty3 from the raw third
                // touch, so it must run before those arrays are read below.
                drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);

                // The computed value is a marker centre, so half the marker height is subtracted
                // to get its top-left. With a result of 300 and a height of 40 the marker goes to
                // 280.
                mesureImageview[measureTimes][2].setX(drawingActivity.drawResultX3[measureTimes] - measureImageViewHeight /2);//move the point to the position computed by the drawing
                mesureImageview[measureTimes][2].setY(drawingActivity.drawResulty3[measureTimes] - measureImageViewHeight /2);

                // Redraw after the marker has moved, then replace the raw third touch in
                // measureData with the computed centre. Later results then use the adjusted point,
                // not where the finger landed.
                drawingActivity.drawing(currentImage.measureClass, currentImage.measureData);
                drawingActivity.postInvalidate();

                currentImage.measureData[measureTimes][4] = drawingActivity.drawResultX3[measureTimes];
                currentImage.measureData[measureTimes][5] = drawingActivity.drawResulty3[measureTimes];

                lastfinalI = measureTimes;
                lastfinalJ = ontuchTime;
                isMeasure = false;

                measureResult(currentImage.measureClass[measureTimes], measureTimes);
            }
        }

    }

    public String ellAreaCircum(int times){
        // Always two decimals with at least one integer digit, so 0.5 prints as "0.50".
        DecimalFormat fnum = new  DecimalFormat("##0.00");


        //p4 is middle point
        //Ellipse
        float p4X = (mesureImageview[times][0].getX() + mesureImageview[times][1].getX())/2;
        float p4Y = (mesureImageview[times][0].getY() + mesureImageview[times][1].getY())/2;
        //longR is the distance between the first two points, shortR the distance from the third point to the middle point
        float longR = (float)Math.sqrt((mesureImageview[times][0].getX() - mesureImageview[times][1].getX())*(mesureImageview[times][0].getX() - mesureImageview[times][1].getX())
                + (mesureImageview[times][0].getY() - mesureImageview[times][1].getY())*(mesureImageview[times][0].getY() - mesureImageview[times][1].getY()));

        float shortR = (float)Math.sqrt((mesureImageview[times][2].getX()- p4X)*(mesureImageview[times][2].getX()- p4X)
                + (mesureImageview[times][2].getY() - p4Y)*(mesureImageview[times][2].getY() - p4Y));
        float printarea = (float) (Math.PI * longR * shortR *scaleView.scale*scaleView.scale);
        // Perimeter is 2π·shortR + 4·(longR - shortR), scaled once; area is scaled twice because
        // it is squared. With longR 10, shortR 4 and scale 1, the area is about 125.66 and the
        // perimeter about 49.13.
        float printcircum = (float) ((2*Math.PI * shortR + 4 *(longR - shortR)) *scaleView.scale);
        String printArea = fnum.format(printarea);
        String printCircum = fnum.format(printcircum);

        String areaResult = getString(R.string.area_perimeter) + printArea + "mm\u00b2" + "/" + printCircum + "mm";
        return areaResult;
    }

    public String measureLength(int times){
        // Pixel distance between the first two stored centres, converted by scaleView.scale.
        // Points (0,0) and (30,40) at scale 0.2 give "10.00".
        float printlength = (float)Math.sqrt(Math.pow(Math.abs(currentImage.measureData[times][0] - currentImage.measureData[times][2]),2) + Math.pow(Math.abs(currentImage.measureData[times][1] - currentImage.measureData[times][3]),2));
        DecimalFormat fnum = new  DecimalFormat("##0.00");
        String printLength = fnum.format(printlength*scaleView.scale);
        String resultLength = getString(R.string.length) + printLength + "mm";
        return resultLength;
    }

    public String measureGaCRL(int times){
        // "-" is the no-match marker, and it also selects the "EDD:-" output below.
        String Result = "-";
        long week = 0;long day = 0;
        int intResult;
        if(measureLengthGa(times) > 5.5 && measureLengthGa(times) < 10){
            // The loop never breaks. If step windows ever overlap, the highest matching i decides
            // the result.
            for(int i=0;i<9;i++){
                float floatI = i;
                // Half-millimetre steps starting at 5.5 mm, with a two-day offset from 6 weeks. A
                // CRL of 7.2 mm matches i = 3 (7.0 to 7.5), giving 6w+5d. A value exactly on a
                // step edge matches nothing and leaves "-".
                if(measureLengthGa(times) > (5.5 + (1 * (floatI/2))) && measureLengthGa(times) < (6 + (1 * (floatI/2)))){
                    intResult = i;
                    Result = ((intResult+2)/7+6) + "w+" + ((intResult+2)%7) + "d";
                    week = ((intResult+2)/7+6);//calculate EDD difference time
                    day = (intResult+2)%7;
                }
            }
        }
        else if(measureLengthGa(times) > 10 && measureLengthGa(times) < 30){
            for(int i=0;i<20;i++){
                // One-millimetre steps from 10 mm. A CRL of 15.5 mm gives i = 5, so 7 days past 7
                // weeks, which is 8w+0d.
                if(measureLengthGa(times) > (10 + i) && measureLengthGa(times) < (11 + i)){
                    intResult = i;
                    Result = ((intResult+2)/7+7) + "w+" + ((intResult+2)%7) + "d";
                    week = ((intResult+2)/7+7);
                    day = (intResult+2)%7;
                }
            }
        }
        else if(measureLengthGa(times) > 30 && measureLengthGa(times) < 78){
            for(int i=0;i<24;i++){
                // Two-millimetre steps from 30 mm with a three-day offset. A CRL of 40.5 mm gives
                // i = 5, so 8 days past 10 weeks, which is 11w+1d.
                if(measureLengthGa(times) > (30 + (2*i)) && measureLengthGa(times) < (32 + (2*i))){
                    intResult = i;
                    Result = ((intResult+3)/7+10) + "w+" + ((intResult+3)%7) + "d";
                    week = ((intResult+3)/7+10);
                    day = (intResult+3)%7;
                }
            }
        }
        String measureResultGa;
        if(Result.equals("-")){
            measureResultGa = "(CRL)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            // week is long, so the whole millisecond product is long and cannot overflow int. At
            // 11w+1d the EDD is (29*7 - 1) = 202 days after the image time.
            long resultEDDTime = imageTime + ((40-week) * 7 - day) * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDCRL = sdf.format(date);
            measureResultGa = "(CRL)GA:" + Result + "\nEDD:" + EDDCRL;
        }

        return measureResultGa;

    }

    public String measureGaBPD(int times){
        String Result = "-";
        long week = 0;
        if(measureLengthGa(times) > 26 && measureLengthGa(times) < 78){
            for(int i=0;i<27;i++){
                // Three-millimetre steps from 26 mm, whole weeks only. A BPD of 51 mm gives i = 8,
                // so 21w+0d.
                if(measureLengthGa(times) > (26 + (3*i)) && measureLengthGa(times) < (29 + (3*i))){
                    Result = (13+i) + "w+" + 0 + "d";
                    week = (13+i);
                }
            }
        }
        else if(measureLengthGa(times) > 78 && measureLengthGa(times) < 86){
            for(int i=0;i<4;i++){
                if(measureLengthGa(times) > (78 + (2*i)) && measureLengthGa(times) < (80 + (2*i))){
                    Result = (30+i) + "w+" + 0 + "d";
                    week = (30+i);
                }
            }
        }
        else if(measureLengthGa(times) > 86 && measureLengthGa(times) < 92){
            for(int i=0;i<4;i++){
                if(measureLengthGa(times) > (86 + (i)) && measureLengthGa(times) < (87 + (i))){
                    Result = (34+i) + "w+" + 0 + "d";
                    week = (34+i);
                }
            }
        }
        String BPDResult;
        if(Result.equals("-")){
            BPDResult = "(BPD)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            // Whole-week results have no day term; EDD is (40 - week) weeks after the image time.
            long resultEDDTime = imageTime + (40-week) * 7 * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDBPD = sdf.format(date);
            BPDResult = "(BPD)GA:" + Result + "\nEDD:" + EDDBPD;
        }
        return BPDResult;
    }

    public String measureGaFL(int times){
        String Result = "-";
        long week = 0;
        if(measureLengthGa(times) > 12 && measureLengthGa(times) < 17){
            for(int i=0;i<3;i++){
                if(measureLengthGa(times) > (12 + (2*i)) && measureLengthGa(times) < (14 + (2*i))){
                    Result = (13+i) + "w+" + 0 + "d";
                    week = (13+i);
                }
            }
        }
        else if(measureLengthGa(times) > 17 && measureLengthGa(times) < 27){
            for(int i=0;i<3;i++){
                // Four-millimetre steps from 17 mm starting at 15 weeks. An FL of 22 mm gives i =
                // 1, so 16w+0d.
                if(measureLengthGa(times) > (17 + (4*i)) && measureLengthGa(times) < (21 + (4*i))){
                    Result = (15+i) + "w+" + 0 + "d";
                    week = (15+i);
                }
            }
        }
        else if(measureLengthGa(times) > 27 && measureLengthGa(times) < 39){
            for(int i=0;i<4;i++){
                if(measureLengthGa(times) > (27 + (3*i)) && measureLengthGa(times) < (30 + (3*i))){
                    Result = (18+i) + "w+" + 0 + "d";
                    week = (18+i);
                }
            }
        }
        else if(measureLengthGa(times) > 39 && measureLengthGa(times) < 71){
            for(int i=0;i<16;i++){
                if(measureLengthGa(times) > (39 + (2*i)) && measureLengthGa(times) < (41 + (2*i))){
                    Result = (22+i) + "w+" + 0 + "d";
                    week = (22+i);
                }
            }
        }
        else if(measureLengthGa(times) > 71 && measureLengthGa(times) < 74){
            for(int i=0;i<4;i++){
                // These windows are 3 mm wide but step by 1 mm, so they overlap. The last matching
                // i wins.
                if(measureLengthGa(times) > (71 + i) && measureLengthGa(times) < (74 + i)){
                    Result = (37+i) + "w+" + 0 + "d";
                    week = (37+i);
                }
            }
        }
        String FLResult;
        if(Result.equals("-")){
            FLResult = "(FL)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + (40-week) * 7 * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDFL = sdf.format(date);
            FLResult = "(FL)GA:" + Result + "\nEDD:" + EDDFL;
        }
        return FLResult;
    }

    public String measureGaGS(int times){
        String Result = "-";
        long week = 0;long day = 0;
        int intResult;
        for(int i=0;i<43;i++){
            // One-millimetre steps from 4 mm with a one-day offset from 4 weeks. A GS of 10.5 mm
            // gives i = 6, so 7 days, which is 5w+0d.
            if(measureLengthGa(times) > (4 + i) && measureLengthGa(times) < (5 + i)){
                intResult = i;
                Result = (intResult+1)/7+4 + "w+" + (intResult+1)%7 + "d";
                week = (intResult+1)/7+4;
                day = (intResult+1)%7;
            }
        }
        String GSResult;
        if(Result.equals("-")){
            GSResult = "(GS)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + ((40-week) * 7 - day) * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDGS = sdf.format(date);
            GSResult = "(GS)GA:" + Result + "\nEDD:" + EDDGS;
        }
        return GSResult;
    }

    public String measureGaHC(int times){
        String Result = "-";
        long week = 0;
        // Bands are read from the ellipse perimeter in mm, recomputed from the marker positions on
        // every call.
        if(ellAreaCircumGa(times) > 80 && ellAreaCircumGa(times) < 188){
            for(int i=0;i<9;i++){
                if(ellAreaCircumGa(times) > (80 + (13*i)) && ellAreaCircumGa(times) < (93 + (13*i))){
                    Result = (13+i) + "w+" + 0 + "d";
                    week = (13+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 188 && ellAreaCircumGa(times) < 221){
            for(int i=0;i<4;i++){
                if(ellAreaCircumGa(times) > (188 + (11*i)) && ellAreaCircumGa(times) < (199 + (11*i))){
                    Result = (21+i) + "w+" + 0 + "d";
                    week = (21+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 221 && ellAreaCircumGa(times) < 261){
            for(int i=0;i<7;i++){
                if(ellAreaCircumGa(times) > (221 + (10*i)) && ellAreaCircumGa(times) < (231 + (10*i))){
                    Result = (24+i) + "w+" + 0 + "d";
                    week = (24+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 261 && ellAreaCircumGa(times) < 309){
            for(int i=0;i<7;i++){
                if(ellAreaCircumGa(times) > (261 + (8*i)) && ellAreaCircumGa(times) < (269 + (8*i))){
                    Result = (28+i) + "w+" + 0 + "d";
                    week = (28+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 309 && ellAreaCircumGa(times) < 334){
            for(int i=0;i<6;i++){
                if(ellAreaCircumGa(times) > (309 + (7*i)) && ellAreaCircumGa(times) < (316 + (7*i))){
                    Result = (34+i) + "w+" + 0 + "d";
                    week = (34+i);
                }
            }
        }
        else if(ellAreaCircumGa(times) > 344 && ellAreaCircumGa(times) < 356){
            for(int i=0;i<3;i++){
                if(ellAreaCircumGa(times) > (344 + (6*i)) && ellAreaCircumGa(times) < (350 + (6*i))){
                    Result = (39+i) + "w+" + 0 + "d";
                    week = (39+i);
                }
            }
        }
        String HCResult;
        if(Result.equals("-")){
            HCResult = "(HC)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + (40-week) * 7 * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDD = sdf.format(date);
            HCResult = "(HC)GA:" + Result + "\nEDD:" + EDD;
        }
        return HCResult;
    }

    public String measureGaAC(int times){
        String Result = "-";
        long week = 0;
        for(int i=0;i<26;i++){
            // Ten-unit steps from 96 starting at 15 weeks. An AC of 150 gives i = 5 (146 to 156),
            // so 20w+0d.
            if(ellAreaCircumGa(times) > (96 + (10*i)) && ellAreaCircumGa(times) < (106 + (10*i))){
                Result = (15+i) + "w+" + 0 + "d";
                week = (15+i);
            }
        }
        String ACResult;
        if(Result.equals("-")){
            ACResult = "(AC)GA:" + Result + "\nEDD:-";
        }
        else{
            long imageTime = currentImage.time.getTime();
            long resultEDDTime = imageTime + (40-week) * 7 * 24 * 60 * 60 * 1000;
            Date date = new Date();
            date.setTime(resultEDDTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String EDDAC = sdf.format(date);
            ACResult = "(AC)GA:" + Result + "\nEDD:" + EDDAC;
        }
        return ACResult;
    }

    /**
     * Returns the same scaled perimeter that ellAreaCircum formats, as a raw number for the HC and
     * AC tables.
     */
    public float ellAreaCircumGa(int times){
        //p4 is middle point
        //Ellipse
        float p4X = (mesureImageview[times][0].getX() + mesureImageview[times][1].getX())/2;
        float p4Y = (mesureImageview[times][0].getY() + mesureImageview[times][1].getY())/2;
        //longR is the distance between the first two points, shortR the distance from the third point to the middle point
        float longR = (float)Math.sqrt((mesureImageview[times][0].getX() - mesureImageview[times][1].getX())*(mesureImageview[times][0].getX() - mesureImageview[times][1].getX())
                + (mesureImageview[times][0].getY() - mesureImageview[times][1].getY())*(mesureImageview[times][0].getY() - mesureImageview[times][1].getY()));

        float shortR = (float)Math.sqrt((mesureImageview[times][2].getX()- p4X)*(mesureImageview[times][2].getX()- p4X)
                + (mesureImageview[times][2].getY() - p4Y)*(mesureImageview[times][2].getY() - p4Y));
        float printarea = (float) (Math.PI * longR * shortR *scaleView.scale*scaleView.scale);
        float printcircum = (float) ((2*Math.PI * shortR + 4 *(longR - shortR)) *scaleView.scale);
        return printcircum;
    }

    /**
     * Scaled length in mm of the first two stored points. It is recomputed on each call, so
     * repeated calls in one comparison read the same measureData.
     */
    public float measureLengthGa(int times){
        float printlength = (float)Math.sqrt(Math.pow(Math.abs(currentImage.measureData[times][0] - currentImage.measureData[times][2]),2) +
                Math.pow(Math.abs(currentImage.measureData[times][1] - currentImage.measureData[times][3]),2));
        return (float) (printlength*scaleView.scale);

    }

}
