/*
 * Maps touches on an on-screen joystick to direction codes and tracks where its knob is drawn. A
 * press or drag becomes an offset from the stick centre, then a direction vector scaled by 1000
 * using the lookup-table integer square root, then a code: 1 up, 2 down, 3 left, 4 right, plus
 * diagonals 5 to 8 in the six- and eight-way modes. Both entry points store the touch in csx/csy
 * and set yuanx1/yuany1 to the knob position, clamped to the rim. MOxyReleased recentres the knob
 * and clears CCanvas.dirpressed. drawMokey draws the base image in the bottom-left corner, loading
 * it on first use.
 */
package com.cylazo.ghz;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mokey
{
    /**
     * Game area of 480 by 320; drawMokey clips to it and the stick's vertical centre is derived
     * from gameHeight.
     */
    static int gameHeight = 320;
    static int gameWidth = 480;
    public static Image imgtuodong = null;
    public static int jx1,  jx2;
    public static int jy1,  jy2;
    public static boolean mob = false;
    /**
     * r is the stick radius in pixels: beyond it the knob is pinned to the rim.
     */
    static int r = 54;
    /**
     * yuanx0/yuany0 hold the centre as fixed numbers (60, 260), matching r + jux and gameHeight -
     * r - juy. The dead-zone and rim tests use these numbers while the direction maths uses the
     * formula, so changing r, jux, juy or gameHeight means updating these too.
     */
    static int yuanx0 = 60;
    static int yuany0 = 260;
    /**
     * yuanx1/yuany1 are where the knob is drawn; they start at the centre and are reset to it on
     * release.
     */
    static int yuanx1 = 60;
    static int yuany1 = 260;
    public static int csx,  csy;
    /**
     * jux/juy are the gaps between the stick image and the left and bottom screen edges.
     */
    static int jux = 6;
    static int juy = 6;

    /**
     * Call when the touch ends: puts the knob back on the centre and clears the first four entries
     * of CCanvas.dirpressed, so no direction stays held.
     */
    public static void MOxyReleased()
    {
        yuanx1 = yuanx0;
        yuany1 = yuany0;
        for (int i = 0; i < 4; i++)
        {
            CCanvas.dirpressed[i] = false;
        }
    }
    /**
     * 256-entry table read by sqrt; each branch there shifts n so the index falls in 0..255 and
     * rescales the entry by a matching shift.
     */
    private static final int[] sqrtTab =
    {
        0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57,
        59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83,
        84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102,
        103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117, 118,
        119, 120, 121, 122, 123, 124, 125, 126, 128, 128, 129, 130, 131, 132,
        133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 144, 145,
        146, 147, 148, 149, 150, 150, 151, 152, 153, 154, 155, 155, 156, 157,
        158, 159, 160, 160, 161, 162, 163, 163, 164, 165, 166, 167, 167, 168,
        169, 170, 170, 171, 172, 173, 173, 174, 175, 176, 176, 177, 178, 178,
        179, 180, 181, 181, 182, 183, 183, 184, 185, 185, 186, 187, 187, 188,
        189, 189, 190, 191, 192, 192, 193, 193, 194, 195, 195, 196, 197, 197,
        198, 199, 199, 200, 201, 201, 202, 203, 203, 204, 204, 205, 206, 206,
        207, 208, 208, 209, 209, 210, 211, 211, 212, 212, 213, 214, 214, 215,
        215, 216, 217, 217, 218, 218, 219, 219, 220, 221, 221, 222, 222, 223,
        224, 224, 225, 225, 226, 226, 227, 227, 228, 229, 229, 230, 230, 231,
        231, 232, 232, 233, 234, 234, 235, 235, 236, 236, 237, 237, 238, 238,
        239, 240, 240, 241, 241, 242, 242, 243, 243, 244, 244, 245, 245, 246,
        246, 247, 247, 248, 248, 249, 249, 250, 250, 251, 251, 252, 252, 253,
        253, 254, 254, 255
    };

    /**
     * Loads /bt0.png on the first call and caches it in imgtuodong, then draws it jux pixels in
     * from the left with its bottom edge juy pixels above the bottom of the game area, clipped to
     * that area.
     */
    public static void drawMokey(Graphics graphics)
    {
        if (imgtuodong == null)
        {
        	imgtuodong = loadImage("/bt0.png");
        }

        graphics.setClip(0, 0, gameWidth, gameHeight);
        graphics.drawImage(imgtuodong, jux,
                gameHeight - imgtuodong.getHeight() - juy, 0);
        graphics.setClipOver();
    }

    /**
     * Turns a drag at (x1, y1) into a direction code for the mode in crol: 0 gives four ways, 1
     * six and 2 eight; any other mode gives 0. Touches less than 20 pixels from the centre return
     * 0 without changing csx/csy or the knob.
     */
    public static int getMOxyDragged(int crol, int x1, int y1)
    {
        if (mob(yuanx0, yuany0, x1, y1, 20))
        {
            return 0;
        }

        csx = x1;
        csy = y1;
        // jx1 grows rightwards and jy1 upwards from the centre, the reverse of screen y: a touch
        // at (60, 100) gives jx1 = 0 and jy1 = 160.
        jx1 = x1 - jux - r;// 大遥杆的圆心的x坐标
        jy1 = gameHeight - y1 - r - juy;// 大遥杆的圆心的y坐标
        // Zero offsets are bumped to 1 so neither axis is exactly zero and the squared length
        // below is at least 2.
        if (jx1 == 0)
        {
            jx1 = 1;
        }
        if (jy1 == 0)
        {
            jy1 = 1;
        }
        // 不作拖拽，当前x1,y1到圆心的距离
        int dis = (int) sqrt(jx1 * jx1 + jy1 * jy1);
        // 方向向量比例：当前距离:该纵(或横)坐标距:
        // x1到圆心距离,y1到圆心的距离(因为距离始终小于半径r所以该比例可以放大扩大)
        int ax = jx1 * 1000 / dis;
        // ax and ay are the direction's cosine and sine times 1000; for (60, 100), with jx1 bumped
        // to 1, dis is 160, ax = 6 and ay = 1000.
        int ay = jy1 * 1000 / dis;
        // 終點坐标值 以放大1000倍的 方向
        int x2 = r * ax / 1000 + r + jux;
        int y2 = r * ay / 1000 + gameHeight - r - juy;

        int y3 = (r * ay) / 1000;
        // 算出大摇杆显示的最终点
        if (mob(yuanx0, yuany0, x1, y1, r))
        {
            // Inside the radius the knob follows the finger exactly; outside it is pinned to the
            // rim along the direction.
            yuanx1 = x1;
            yuany1 = y1;
        }
        else
        {
            yuanx1 = x2;
            // y2 - 2 * y3 equals gameHeight - r - juy - r * ay / 1000, the rim point with y
            // flipped back to screen direction; for (60, 100) that is 314 - 108 = 206.
            yuany1 = y2 - y3 * 2;
        }
        /*
         * 此处通过控制角度的门限值可调整前,后,左,右四方向的按钮触控范围,即触敏度
         */
        int vx = 10;
        // Dividing by 10 puts ax in about -100..100; a cutoff of ±70 lies near 45 degrees from
        // horizontal and ±90 near 26 degrees.
        ax = ax / vx;
        switch (crol)
        {
            // Four-way mode: a mostly vertical direction splits on whether y1 is above the centre
            // row, a mostly horizontal one on which side of the centre column x1 lies. A touch at
            // (120, 260) gives ax = 100 and returns 4.
            case 0:
                // 控制圆的位置状态

                if (ax >= -70 && ax < 70)
                {
                    if (y1 < gameHeight - r - juy)
                    { // 上区域
                        return 1;
                    }
                    else if (y1 >= gameHeight - r - juy)
                    { // 下区域
                        return 2;
                    }
                }
                else if (ax <= -70)
                { // 左区域
                    if (x1 <= r + jux)
                    {
                        return 3;

                    }
                }
                else if (ax >= 70)
                { // 右区域
                    if (x1 > r + jux)
                    {
                        return 4;
                    }
                }

                break;
            // Six-way mode: at 22 pixels or more from the centre the upper half splits into 1, 5
            // (left of up) and 6 (right of up). Closer in, only nearly horizontal directions (|ax|
            // of at least 90) return 3 or 4; otherwise 0.
            case 1:
                if (dis >= 22)
                {
                    if (ax >= -40 && ax < 35 && y1 < gameHeight - r - juy)
                    {
                        return 1;
                    }
                    if (ax >= -90 && ax < -40 && y1 < gameHeight - r - juy)
                    {
                        return 5;
                    }
                    if (ax >= 35 && ax < 90 && y1 < gameHeight - r - juy)
                    {
                        return 6;
                    }
                    // In six-way mode the whole lower half between ax -90 and 90 is code 2, with
                    // no lower diagonals.
                    if (ax >= -90 && ax < 90 && y1 >= gameHeight - r - juy)
                    {
                        return 2;
                    }
                    if (ax <= -90 && x1 <= r + jux)
                    {
                        return 3;
                    }
                    if (ax >= 90 && x1 > r + jux)
                    {
                        return 4;
                    }
                }
                else
                {
                    if (ax <= -90)
                    {
                        if (x1 <= r + jux)
                        {
                            return 3;
                        }
                    }
                    else if (ax >= 90)
                    {
                        if (x1 > r + jux)
                        {
                            return 4;
                        }
                    }
                }

                break;
            // Eight-way mode: works like mode 1, but the lower half is split the same way into 2,
            // 7 (left) and 8 (right).
            case 2:
                if (dis >= 22)
                {
                    if (ax >= -40 && ax < 35 && y1 < gameHeight - r - juy)
                    {
                        return 1;
                    }
                    if (ax >= -90 && ax < -40 && y1 < gameHeight - r - juy)
                    {
                        return 5;
                    }
                    if (ax >= 35 && ax < 90 && y1 < gameHeight - r - juy)
                    {
                        return 6;
                    }
                    if (ax >= -40 && ax < 35 && y1 >= gameHeight - r - juy)
                    {
                        return 2;
                    }
                    if (ax >= -90 && ax < -40 && y1 >= gameHeight - r - juy)
                    {
                        return 7;
                    }
                    if (ax >= 35 && ax < 90 && y1 >= gameHeight - r - juy)
                    {
                        return 8;
                    }
                    if (ax <= -90 && x1 <= r + jux)
                    {
                        return 3;
                    }
                    if (ax >= 90 && x1 > r + jux)
                    {
                        return 4;
                    }
                }
                else
                {
                    if (ax <= -90)
                    {
                        if (x1 <= r + jux)
                        {
                            return 3;
                        }
                    }
                    else if (ax >= 90)
                    {
                        if (x1 > r + jux)
                        {
                            return 4;
                        }
                    }
                }

                break;
        }

        // Reached by crol values other than 0, 1 or 2, and by directions that fall in no band.
        return 0;
    }

    /**
     * Runs the same steps as getMOxyDragged in four-way mode (crol 0): dead zone, csx/csy, knob
     * position, then a code from 0 to 4.
     */
    public static int getMOxyPressed(int x1, int y1)
    {
        if (mob(yuanx0, yuany0, x1, y1, 20))
        {
            return 0;
        }

        csx = x1;
        csy = y1;
        jx1 = x1 - jux - r;// 大摇栓
        jy1 = gameHeight - y1 - r - juy;
        if (jx1 == 0)
        {
            jx1 = 1;
        }
        if (jy1 == 0)
        {
            jy1 = 1;
        }

        int dis = (int) sqrt(jx1 * jx1 + jy1 * jy1);

        int ax = jx1 * 1000 / dis;
        int ay = jy1 * 1000 / dis;

        int x2 = r * ax / 1000 + r + jux;
        int y2 = r * ay / 1000 + gameHeight - r - juy;

        int y3 = (r * ay) / 1000;

        if (mob(yuanx0, yuany0, x1, y1, r))
        {
            yuanx1 = x1;
            yuany1 = y1;
        }
        else
        {
            yuanx1 = x2;
            yuany1 = y2 - y3 * 2;
        }

        int vx = 10;
        ax = ax / vx;

        if (ax >= -70 && ax < 70)
        {
            if (y1 < gameHeight - r - juy)
            { // 上区域
                return 1;
            }
            else if (y1 >= gameHeight - r - juy)
            { // 下区域
                return 2;
            }
        }
        else if (ax <= -70)
        { // 左区域
            if (x1 <= r + jux)
            {
                return 3;

            }
        }
        else if (ax >= 70)
        { // 右区域
            if (x1 > r + jux)
            {
                return 4;
            }
        }

        return 0;
    }

    /**
     * When the image cannot be created, prints the path and returns null; the caller gets no
     * exception.
     */
    public static Image loadImage(String pathName)
    {
        Image img = null;
        try
        {
            img = Image.createImage(pathName);
        }
        catch (Exception ex)
        {
            System.out.println("Not find Image " + pathName);
        }
        return img;
    }

    /**
     * True only when the integer distance from (x0, y0) to (x, y) is below r, so a point exactly r
     * away counts as outside; the squares are formed in int before sqrt.
     */
    public static boolean mob(int x0, int y0, int x, int y, int r)
    {
        int rs = (int) sqrt((x - x0) * (x - x0) + (y - y0) * (y - y0));
        return r > rs;
    }

    // 在 n-1、n、n+1 中选出平方最接近 k 的值
    private static long adjustment(long k, long n)
    {
        // below is |k - (n-1)^2|, since (n-1)^2 = n^2 - 2n + 1, and above is (n+1)^2 - k. Ties go
        // to n, or to n-1 over n+1. Example: k = 3601 and n = 60 give a = 1 and below = above =
        // 120, so the result is 60.
        long square = n * n;
        long a = Math.abs(square - k);
        long below = Math.abs(k - square + (n << 1) - 1);
        long above = square + (n << 1) + 1 - k;
        return a > below ? (below > above ? n + 1 : n - 1) : (a > above ? n + 1 : n);
    }
    /**
     * Integer square root for n >= 0, and -1 for negative n. The size of n picks a branch that
     * reads sqrtTab and rescales the entry, then hands a candidate to adjustment, which returns
     * whichever of three neighbours has the square nearest n.
     */
    static long sqrt(long n)
    {
        if (n >= 0)
        {

            long k = 0;

            // Below 0x10000 the table entry is only shifted right, with k + 1 passed to adjustment
            // once n reaches 0x100.
            if (n < 0x10000)
            {
                if (n < 0x100)
                {
                    k = sqrtTab[(int) n];
                    k >>= 4;
                    return adjustment(n, k);
                }
                else if (n < 0x400)
                {
                    k = sqrtTab[(int) (n >> 2)];
                    k >>= 3;
                    return adjustment(n, k + 1);
                }
                else if (n < 0x1000)
                {
                    k = sqrtTab[(int) (n >> 4)];
                    k >>= 2;
                    return adjustment(n, k + 1);
                }
                else if (n < 0x4000)
                {
                    k = sqrtTab[(int) (n >> 6)];
                    k >>= 1;
                    return adjustment(n, k + 1);
                }
                else
                {
                    k = sqrtTab[(int) (n >> 8)];
                    return adjustment(n, k + 1);
                }
            }
            else
            {
                // From 0x10000 up the entry is shifted left and refined by Newton steps k = (k + 1
                // + n / k) / 2: one step below 0x1000000 and two above, before adjustment.
                if (n < 0x1000000)
                {
                    if (n < 0x40000)
                    {
                        k = sqrtTab[(int) (n >> 10)];
                        k <<= 1;
                        k = k + 1 + (n / k);
                        k >>= 1;

                        return adjustment(n, k);

                    }
                    else if (n < 0x100000)
                    {
                        k = sqrtTab[(int) (n >> 12)];
                        k <<= 2;
                        k = k + 1 + (n / k);
                        k >>= 1;
                        return adjustment(n, k);

                    }
                    else if (n < 0x400000)
                    {
                        k = sqrtTab[(int) (n >> 14)];
                        k <<= 3;
                        k = k + 1 + (n / k);
                        k >>= 1;
                        return adjustment(n, k);

                    }
                    else
                    {
                        k = sqrtTab[(int) (n >> 16)];
                        k <<= 4;
                        k = k + 1 + (n / k);
                        k >>= 1;
                        return adjustment(n, k);
                    }
                }
                else
                {
                    if (n < 0x10000000)
                    {
                        if (n < 0x4000000)
                        {
                            k = sqrtTab[(int) (n >> 18)];
                            k <<= 5;
                            k = k + 1 + (n / k);
                            k >>= 1;
                            k = k + 1 + (n / k);
                            k >>= 1;
                            return adjustment(n, k);

                        }
                        else
                        {
                            k = sqrtTab[(int) (n >> 20)];
                            k <<= 6;
                            k = k + 1 + (n / k);
                            k >>= 1;
                            k = k + 1 + (n / k);
                            k >>= 1;
                            return adjustment(n, k);

                        }
                    }
                    else
                    {
                        if (n < 0x40000000)
                        {
                            k = sqrtTab[(int) (n >> 22)];
                            k <<= 7;
                            k = k + 1 + (n / k);
                            k >>= 1;
                            k = k + 1 + (n / k);
                            k >>= 1;
                            return adjustment(n, k);
                        }
                        else
                        {
                            // The index n >> 24 stays within the 256 entries only while n is below
                            // 2^32.
                            k = sqrtTab[(int) (n >> 24)];
                            k <<= 8;
                            k = k + 1 + (n / k);
                            k >>= 1;
                            k = k + 1 + (n / k);
                            k >>= 1;
                            return adjustment(n, k);
                        }
                    }
                }
            }

        }
        else
        {

            return -1;
        }
    }
}
