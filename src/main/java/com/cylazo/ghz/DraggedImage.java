/*
 * Shows a horizontally swipeable strip of images centred on the image at index. drawFullDragged
 * fills max+2 slots with wrapped image indices, draws them under a clip, and on each frame after
 * release advances a decelerating snap animation. pointerPressedFull, pointerDraggedFull and
 * pointerReleasedFull are meant to be called in that order and share the offset fields (indexX,
 * moveX, indexX2) with drawing. A release that moved under 6 pixels is treated as a tap. It is
 * hit-tested against slot0Pos and imgID, which come from the last draw.
 */
package com.cylazo.ghz;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DraggedImage {
	
	Image[] imgDragged;
	// 上次中间图片的Num
	int index, initV0 = 45;
	// 中间图片的坐标
	int indexX, indexX3, indexX2, indexY3;
	/**
	 * Frame count used with s to derive v0 when the strip is released.
	 */
	float t = 11;
	int stripCentre,moveX,time,sleep = 1,
			/* v0 表示初速度 */
			v0, moveW, s;
	// 相邻图片的间距
	int jg, max, imgW;
	/**
	 * is_taiqi marks a released strip that is animating; is_taiqi2 is set on press and cleared
	 * when motion ends; is_jin1 and is_jin2 mark a bounce back at a non-looping end.
	 */
	boolean is_jin1, is_jin2, is_taiqi, is_taiqi2, is_xh, is_full;
	int imgIndex,slot0Pos;
	/**
	 * Image index for each of the max+2 slots, filled by drawFullDragged.
	 */
	int[] imgID;
	// 初始化此函数的参数
	// imgs：图片数组
	// centerX：中心横坐标
	// bottomY：图片底边的纵坐标
	// jg：相邻图片的间距
	// index：默认显示的第几张图片
	// max：显示的图片数量
	// is_xh：是否循环
	public DraggedImage(Image[] imgs, int centerX, int bottomY, int jg,
			int index, int max, boolean is_xh, boolean is_full) {
		this.imgDragged = imgs;
		this.index = index;
		this.stripCentre = centerX;
		// With an even count a gap sits on centerX. With an odd count the image at index is centred
		// on centerX.
		if (max % 2 == 0) {
			this.indexX3 = this.stripCentre + jg / 2;
		} else {
			this.indexX3 = this.stripCentre
					- this.imgDragged[this.index].getWidth() / 2;
		}
		this.indexY3 = bottomY;
		this.jg = jg;
		this.max = max;
		this.imgW = this.imgDragged[this.index].getWidth();
		this.imgID = new int[this.max + 2];
		this.is_xh = is_xh;
		this.is_full = is_full;
	}

	// 滑动绘制图片
	public void drawFullDragged(Graphics g) {
		// Left edge of slot 0, max/2+1 pitches left of indexX3; e.g. indexX3=100, jg=10, imgW=40,
		// max=3 gives 100-50*2=0.
		slot0Pos = indexX3 - (jg + imgW) * (max / 2 + 1);
		for (int i = 0; i < max + 2; i++) {
			if (i < max) {
				// Wraps once; e.g. index=0, max=3, five images: slot 0 gives -2, becoming 3.
				imgIndex = (index - (max / 2 + 1) + i);
				// One image count is added or taken, so max/2+1 must not exceed the number of images.
				if (imgIndex < 0) {
					imgIndex += imgDragged.length;
				} else if (imgIndex > imgDragged.length - 1) {
					imgIndex -= imgDragged.length;
				}
				imgID[i] = imgIndex;
			} else {
				if (i == (max + 2) / 2) {
					imgID[i] = index;
					continue;
				}
				// Gives the same sequence as index-(max/2+1)+i, but only wraps past the end.
				imgIndex = index + i - (max + 2) / 2;
				if (imgIndex > imgDragged.length - 1) {
					imgIndex = imgIndex - imgDragged.length;
				}
				imgID[i] = imgIndex;
			}
		}
		// Starts at slot 1 and spans max images plus max-1 gaps, so slots 0 and max+1 only appear
		// while sliding in.
		g.setClip(slot0Pos + jg + imgW, 0, (jg * (max - 1) + imgW * max), 1000);
		
	
		for (int i = 0; i < max + 2; i++) {

			// 判断是否滑动到最后一个头尾无缝衔接
			if (!is_xh  && !is_full) {
				// On a non-looping strip these end slots would show images wrapped from the other
				// end, so they are skipped.
				if (i == 0 && index == max / 2) {
					continue;
				}
				if (i == max + 2 - 1 && index == imgDragged.length - 1 - max / 2) {
					continue;
				}
			}
				g.drawImage(imgDragged[imgID[i]], indexX2 + slot0Pos + (jg + imgW)
						* i, indexY3 - imgDragged[imgID[i]].getHeight(),
						Graphics.TOP | Graphics.LEFT);
		}
		g.setClipOver();
		// Each frame indexX2 = v0*time - sleep*time*time/2 plus or minus moveX. Once it reaches
		// moveW, the offsets reset and index shifts by one, unless this was a bounce.
		if (is_taiqi) {
			if (moveX > 0) {
				time++;
				 if (is_jin2) {
						indexX2 =(v0*time - sleep*time*time/2)-moveX;
				} else {
							indexX2 =(v0*time - sleep*time*time/2)+moveX;
				}
				// E.g. pitch 50, moveX 20, v0 9: frames give 29, 36, 43, 48, 53, so the step ends
				// on frame 5.
				if (indexX2 >= moveW) {
					time=0;
					indexX2 = 0;
					moveX = 0;
					is_taiqi2 = false;
					indexX = 0;
					if (is_jin2) {
						is_jin2 = false;
					} else {
						index--;
						if (index==-1) {
							index=imgDragged.length-1;
						}
					}
				}
			} else {
				

				if (moveX < 0) {
					time++;
					if (is_jin1) {
						indexX2 =-(v0*time - sleep*time*time/2)-moveX;
					} else {
	indexX2 =-(v0*time - sleep*time*time/2)+moveX;
					}
					if (indexX2 <= -moveW) {
						time=0;
						indexX2 = 0;
						moveX = 0;
						is_taiqi2 = false;
						indexX = 0;
						if (is_jin1) {
							is_jin1 = false;
						} else {
							index++;
							if (index==imgDragged.length) {
								index = 0;
							}
						}
					}
				} else {
					time=0;
					indexX2 = 0;
					moveX = 0;
					is_taiqi2 = false;
					indexX = 0;
				}
			}
		}
	
	}

	public int getEndID() {
		// Slot max, the rightmost visible image.
		return imgID.length - 2 < 0 ? -1 : imgID[imgID.length - 2];
	}

	public int getMeID() {
		// imgID[max / 2 + 1] is the centre slot, the image at index.
		return max - 1 >= 0 && max - 1 < imgID.length ? imgID[max / 2 + 1] : -1;
	}

	public boolean getPointer(int p_x, int p_y, int x, int y, int w, int h) {
		// Bounds are inclusive on every edge.
		if (p_x < x || p_x > x + w || p_y < y || p_y > y + h) {
			return false;
		}
		return true;
	}

	public int getStartID() {
		return 1 >= imgID.length ? -1 : imgID[1];
	}

	protected void pointerDraggedFull(int x, int y) {
		if (!is_taiqi) {

			// Offset from the press point. Crossing a full pitch shifts index and moves the
			// reference by one pitch; e.g. press 100, drag to 160, pitch 50: moveX 60, index--,
			// indexX 150, moveX 10.
			moveX = x - indexX;
			indexX2 = moveX;
			if (Math.abs(moveX) > imgW + jg) {
				if (moveX > 0) {
		
					// A non-looping strip keeps index within max/2 and length-1-max/2.
					if (!is_xh && !is_full) {
						if (index == max / 2) {
							return;
						}
					}
					index--;
					if (index == -1) {
						index = imgDragged.length - 1;
					}
					indexX += imgW + jg;
				} else {

					if (!is_xh && !is_full) {
						if (index == imgDragged.length - 1 - max / 2) {
							return;
						}
					}
					index++;
					if (index == imgDragged.length) {
						index = 0;
					}
					indexX -= imgW + jg;
				}
				moveX = x - indexX;
				indexX2 = moveX;
			}
			// In full mode without looping, dragging past the first or last image is cancelled.
			if (!is_xh && is_full) {
				if (index == 0 && indexX2 > 0) {
					moveX = 0;
					indexX2 = 0;
				} else if (index == imgDragged.length - 1 && indexX2 < 0) {
					moveX = 0;
					indexX2 = 0;
				}
			}
		}
	}

	protected void pointerPressedFull(int x, int y) {

		// A press while the animation runs is ignored; after it ends, is_taiqi is cleared.
		if (!is_taiqi2) {
			is_taiqi = false;
		}
		if (!is_taiqi) {
			is_taiqi2 = true;
			indexX = x;
		}
	}
	


	protected int pointerReleasedFull(int x, int y) {
		if (is_taiqi) {
			return -1;
		}

		is_taiqi = true;
		moveW = imgW + jg;
		if (moveX > 0) {
			if (!is_xh&&!is_full) {
				// At a limit, moveX is negated and moveW becomes 0, so the animation runs back to
				// rest and index is left unchanged.
				if (index == max / 2) {
					is_jin1 = true;
					moveW = 0;
					moveX = -moveX;
				}
			}
		} else {
			if (!is_xh&&!is_full) {
				if (index == imgDragged.length - 1 - max / 2) {
					is_jin2 = true;
					moveW = 0;
					moveX = -moveX;

				}
			}
		}
		
	 // Distance left to the next pitch, or the drag itself when bouncing back.
	 s = imgW + jg - Math.abs(moveX);
		if (is_jin1 || is_jin2) {
			 s = Math.abs(moveX);
		}
		// E.g. s=30, t=11: (30+60.5)/11+1 = 9.22, giving v0 9.
		v0 =   (int)((s + t*t/2)/t+1);
		
		v0 = Math.abs(v0);
		// Resets all motion, then hit-tests slots with zero offset and returns the touched image
		// index, or -1.
		if (Math.abs(moveX) < 6) {
			is_jin1 = false;
			is_jin2 = false;
			indexX = 0;
			time=0;
			indexX2 = 0;
			moveX = 0;
			is_taiqi2 = false;
			for (int i = 0; i < max + 2; i++) {
				if (getPointer(x, y, indexX2 + slot0Pos + (jg + imgW) * i, indexY3
						- imgDragged[imgID[i]].getHeight(),
						imgDragged[imgID[i]].getWidth(),
						imgDragged[imgID[i]].getHeight())) {

					return imgID[i];
				}

			}
		}
			return -1;
	}
	
}
