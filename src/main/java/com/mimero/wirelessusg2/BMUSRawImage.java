/*
 * Plain holder pairing one frame's raw bytes with a Date.
 */
package com.mimero.wirelessusg2;

import java.util.Date;

public class BMUSRawImage {
    public byte[] BMData;  //BM图像RAW的数据
    public Date BMtime1;
}
