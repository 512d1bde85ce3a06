/*
 * Wraps a resource image with a position, a visibility flag and a touch flag; OnDraw draws only
 * while visible, and test hit-checks only visible images.
 */
package com.cylazo.ghz;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MyImage
{

    public Image image;
    public int img_x,  img_y;
    public boolean isDraw, isTouch;

    // 从资源根目录加载图片 name
    public MyImage(String name, int x, int y)
    {
        // If loading throws, position and isDraw keep their defaults, so the object stays hidden
        // and both OnDraw and test skip the null image.
        try
        {
            if (image == null)
            {
            	image = Image.createImage("/" + name);
            }
            img_x = x;
            img_y = y;
            isDraw = true;
        }
        catch (Exception e)
        {

        }
    }

    public int GetHeight()
    {

        return image.getHeight();
    }

    public int GetWidth()
    {
        return image.getWidth();
    }

    public boolean OnDraw(Graphics g)
    {
        if (isDraw)
        {

            g.drawImage(image, img_x, img_y, 0);

        }
        return isDraw;
    }

    public void SetTouch(boolean touch)
    {
        isTouch = touch;
    }

    public boolean isTouch()
    {
        return isTouch;
    }

    public boolean isdisplay()
    {
        return isDraw;
    }

    public void setdisplay(boolean display)
    {
        isDraw = display;
    }

    /**
     * The hit box is the image grown by 10 pixels on every side: an image at (100, 50) that is 40
     * by 20 is hit for x from 90 to 150 and y from 40 to 80.
     */
    public boolean test(int x, int y)
    {
        if (isDraw)
        {
            if ((x >= img_x - 10) && (x <= img_x + GetWidth() + 10))
            {
                if ((y >= img_y - 10) && (y <= img_y + GetHeight() + 10))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
}
