/*
 * Fixed lookup tables that turn a probe type and harmonic flag into display values: two focus
 * depths for a focus position, and a frequency label. Both return null for an unknown probe type,
 * and getFocusPosition also returns null for a focus position outside 0..3.
 */
package com.mimero.wirelessusg2;

public class USRawImage01 {
    /**
     * Returns a new two-element array on each call. For example, SL_2S in harmonic mode at
     * position 2 gives {20, 0}, and the same probe without harmonic gives {10, 25}.
     */
    public float [] getFocusPosition(int probeType,int focusPos,boolean harmonic){
       float[] FocusPost = {0,0};//第一个值为精V焦点 第2个值为粗v焦点
       if(probeType == USProbe.SL_2S){
            // In harmonic mode only the first value is set for both SL probe types; the second
            // stays 0.
            if(harmonic){
               switch (focusPos){
                   case 0:
                       FocusPost[0] = 8;
                       FocusPost[1] = 0;
                       break;
                   case 1:
                       FocusPost[0] = 15;
                       FocusPost[1] = 0;
                       break;
                   case 2:
                       FocusPost[0] = 20;
                       FocusPost[1] = 0;
                       break;
                   case 3:
                       FocusPost[0] = 25;
                       FocusPost[1] = 0;
                       break;
                  default:
                       return null;
               }

            }else {
               switch (focusPos){
                   case 0:
                       FocusPost[0] = 8;
                       FocusPost[1] = 15;
                       break;
                   case 1:
                       FocusPost[0] = 10;
                       FocusPost[1] = 20;
                       break;
                   case 2:
                       FocusPost[0] = 10;
                       FocusPost[1] = 25;
                       break;
                   case 3:
                       FocusPost[0] = 10;
                       FocusPost[1] = 30;
                       break;
                   default:
                       return null;
               }
           }

            }else if(probeType == USProbe.SL_3S){
           if (harmonic){
               switch (focusPos){
                   case 0:
                       FocusPost[0] = 6;
                       FocusPost[1] = 0;
                       break;
                   case 1:
                       FocusPost[0] = 9;
                       FocusPost[1] = 0;
                       break;
                   case 2:
                       FocusPost[0] = 12;
                       FocusPost[1] = 0;
                       break;
                   case 3:
                       FocusPost[0] = 15;
                       FocusPost[1] = 0;
                       break;
                   default:
                       return null;
               }
           }else {
               switch (focusPos){
                   case 0:
                       FocusPost[0] = 6;
                       FocusPost[1] = 12;
                       break;
                   case 1:
                       FocusPost[0] = 9;
                       FocusPost[1] = 15;
                       break;
                   case 2:
                       FocusPost[0] = 9;
                       FocusPost[1] = 20;
                       break;
                   case 3:
                       FocusPost[0] = 9;
                       FocusPost[1] = 25;
                       break;
                   default:
                       return null;
               }
           }

       }else if(probeType == USProbe.SS_2S){
           switch (focusPos){
               case 0:
                   FocusPost[0] = 20;
                   FocusPost[1] = 60;
                   break;
               case 1:
                   FocusPost[0] = 30;
                   FocusPost[1] = 70;
                   break;
               case 2:
                   FocusPost[0] = 40;
                   FocusPost[1] = 80;
                   break;
               case 3:
                   FocusPost[0] = 50;
                   FocusPost[1] = 100;
                   break;
               default:
                   return null;
           }
       }else {
           return null;
       }
       return  FocusPost;
    }

    /**
     * Harmonic labels carry an "H" prefix. For example, SS_2S gives "H5.0MHz" with harmonic and
     * "3.5MHz" without, and any other type falls through to null.
     */
    public String getFrequency(int probeType,boolean harmonic){
        String frequency = null;
        switch (probeType){
            case USProbe.SL_2S:
                if(harmonic){
                    frequency = "H10.0MHz" ;
                }else {
                    frequency = "7.5MHz";
                }
                break;
            case USProbe.SL_3S:
                if(harmonic){
                    frequency = "H14.0MHz";
                }else {
                    frequency = "10.0MHz";
                }
                break;
            case USProbe.SS_2S:
                if(harmonic){
                    frequency = "H5.0MHz";
                }else {
                    frequency = "3.5MHz";
                }
                break;
            default:
                break;
        }
        return frequency;
    }
}
