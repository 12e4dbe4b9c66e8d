/*
 * Makes a random four-character code and draws it into a 160×60 bitmap, giving each character its
 * own colour, skew and offset and adding three random lines on top. The code is stored on the one
 * shared instance, so getCode() returns the code behind the latest picture, or an empty string
 * before the first one.
 */
package com.jalravex.hebeiyidong.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 本地图形验证码：createBitmap() 生成 4 位随机字符的图片，getCode() 返回最近一张的字符
 */
public class VerificationCode {

    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 60;

    /**
     * Created lazily under the class lock by getInstance(); every caller shares its code and its
     * Random.
     */
    private static VerificationCode instance = null;

    private String code = "";
    private Random random = new Random();

    public static synchronized VerificationCode getInstance() {
        if (instance == null) {
            instance = new VerificationCode();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        // The code is replaced before drawing starts, so each call makes the previous picture's
        // code obsolete.
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // 每个字符随机颜色、高度和倾斜
        int step = WIDTH / (CODE_LENGTH + 1);
        // Text size is 36. With step = 160 / 5 = 32, character i starts at x = 16 + 32·i plus 0 to
        // 9 pixels, so the fourth lands between 112 and 121. Its baseline y runs from 36 to 50,
        // and its skew from -0.5 to just under 0.5.
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            float y = HEIGHT * 0.6f + random.nextInt(HEIGHT / 4);
            canvas.drawText(String.valueOf(code.charAt(i)), step / 2 + step * i + random.nextInt(step / 3), y, paint);
        }
        // 干扰线
        paint.setStrokeWidth(2);
        for (int i = 0; i < 3; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Every channel stays below 160, so strokes are always darker than the 0xEE grey
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
