/*
 * Draws a strip of images that the user can drag along one axis and that then glides to rest, and
 * reports which image a tap hit. Each draw fills imgID with the image indices for max+2 slots
 * around index, clips to the max visible slots and shifts them by indexX2. Press, drag and release
 * set moveX, index and the glide speed v0, and each later draw advances the glide one frame until
 * the strip lands on the next image or springs back. Landscape and portrait use the same logic on
 * x or y.
 */
package org.briviro.core123;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DraggedImage {
	/**
	 * Image index for each of the max+2 slots; slot 0 and slot max+1 lie outside the clip and only
	 * show while dragging.
	 */
	int[] imgID;
	int index;// 当前的imgID
	int jg; // 图片间的间距
	Image[] imgDragged; // 合法选择的图片
	int max; // 显示图片的总数
	int imgW;// 图片宽度
	/**
	 * Drag offset from the press point along the strip axis; its sign picks the glide direction
	 * after release.
	 */
	int moveX;
	int moveW; // 减速时的距离
	int time; // 执行时间
	/**
	 * Pointer coordinate that moveX is measured from; it moves by one pitch (imgW + jg) each time
	 * a drag passes a whole image.
	 */
	int indexX; // X坐标点
	/**
	 * Axis position where the visible run of slots is anchored; slot0Pos is derived from it on
	 * every draw.
	 */
	int indexX3;
	/**
	 * Cross-axis position: the horizontal centre of images in portrait, the bottom edge of images
	 * in landscape.
	 */
	int indexY3;
	float t = 11.0f;
	/**
	 * Set on release: draws run the glide and further drags are ignored until the next press
	 * clears it.
	 */
	boolean is_taiqi;
	/**
	 * Set on press and cleared when a glide or tap ends, so a press during a glide leaves is_taiqi
	 * set.
	 */
	boolean is_taiqi2;
	int v0; // 初始速度
	int s; // 要减速的距离
	int sleep = 1;
	int initV0 = 45;
	boolean is_jin1, is_jin2; // 判断是否走到左边第一或右边尽头

	/**
	 * Offset currently applied to every slot when drawing; 0 means the strip is at rest.
	 */
	int indexX2;

	int slot0Pos;
	int imgIndex;

	int stripCentre; // 屏幕显示位置的中心点坐标
	boolean is_landscape; // 是否横屏
	boolean is_xh; // 无限旋转

	boolean is_full;

	/**
	 * Inclusive hit test of a pointer against the rectangle at (X, Y) with size W by H.
	 */
	public boolean getPointer(int PointerX, int PointerY, int X, int Y, int W, int H) {
		if(PointerX >= X && PointerX <= X + W && PointerY >= Y && PointerY <= Y + H){
			return true;
		}
		return false;
	}

	public DraggedImage(Image[] imgs, int imgW, int imgX, int jg, int index, int max, boolean is_xh,
			boolean is_full, boolean is_landscape) {
		this.is_landscape = is_landscape;
		this.imgDragged = imgs;
		this.index = index;
		this.jg = jg;
		this.max = max;
		this.imgID = new int[max + 2];
		this.is_xh = is_xh;
		this.is_full = is_full;
		// 水平
		if (is_landscape) {
			this.imgW = imgDragged[this.index].getWidth();
			this.stripCentre = imgW;
			// With odd max the centre image is centred on stripCentre; with even max the gap
			// between the two middle images is centred there instead.
			if (max % 2 == 0) {
				indexX3 = stripCentre + jg / 2;
			} else {
				indexX3 = stripCentre - imgDragged[this.index].getWidth() / 2;
			}
			this.indexY3 = imgX;
		} else {
			this.imgW = imgDragged[this.index].getHeight();
			this.stripCentre = imgX;
			if (max % 2 == 0) {
				indexX3 = stripCentre + jg / 2;
			} else {
				indexX3 = stripCentre - imgDragged[this.index].getHeight() / 2;
			}
			this.indexY3 = imgW;
		}
	}

	public void drawFullDragged(final Graphics g) {
		if (is_landscape) {
			drawFullDraggedW(g);
		} else {
			drawFullDraggedH(g);
		}
	}

	// 画图片 竖屏
	public void drawFullDraggedH(final Graphics g) {

		// Start of hidden slot 0. With max 3, pitch 110 and indexX3 190: slot0Pos = 190 - 220 = -30,
		// so slot 2 (index) sits at 190.
		slot0Pos = indexX3 - (imgW + jg) * (max / 2 + 1);

		// Slot i shows index - (max/2 + 1) + i, wrapped by one add or subtract of the image count,
		// so the offset from index must stay below that count.
		for (int i = 0; i < max + 2; i++) {
			if (i < max) {
				imgIndex = index - (max / 2 + 1) + i;
				if (imgIndex < 0) {
					imgIndex = imgIndex + imgDragged.length;
				} else if (imgIndex > imgDragged.length - 1) {
					imgIndex = imgIndex - imgDragged.length;
				}
				imgID[i] = imgIndex;
			} else if (i == (max + 2) / 2) {
				imgID[i] = index;
			} else {
				imgIndex = index + i - (max + 2) / 2;
				if (imgIndex > imgDragged.length - 1) {
					imgIndex = imgIndex - imgDragged.length;
				}
				imgID[i] = imgIndex;
			}
		}

		// The clip starts at slot 1 and spans max images and max-1 gaps, hiding the two buffer
		// slots until they are dragged into view.
		g.setClip(0, slot0Pos + jg + imgW, 1000, (imgW * max) + (jg * (max - 1)));
		for (int i = 0; i < max + 2; i++) {
			// Without wrapping (is_xh) or is_full, the buffer slot beyond the first or last
			// allowed index is not drawn, so nothing appears past the ends.
			if (is_xh || is_full
					|| !(i == 0 && index == max / 2) && !(i == max + 2 - 1 && index == imgDragged.length - 1 - max / 2)) {
				g.drawImage(imgDragged[imgID[i]], indexY3, indexX2 + slot0Pos
						+ (imgW + jg) * i, Graphics.HCENTER | Graphics.TOP);
			}
		}

		// One frame of a decelerating glide: distance is v0*time - time²/2 on top of the released
		// offset, and once it reaches one pitch (moveW) the strip resets and index steps by one.
		if (is_taiqi) {
			if (moveX > 0) {
				time++;
				if (is_jin2) {
					indexX2 = v0 * time - sleep * time * time / 2 - moveX;
				} else {
					indexX2 = v0 * time - sleep * time * time / 2 + moveX;
				}
				if (indexX2 >= moveW) {
					time = 0;
					indexX2 = 0;
					moveX = 0;
					is_taiqi2 = false;
					indexX = 0;
					if (is_jin2) {
						is_jin2 = false;
					} else {
						index--;
						if (index == -1) {
							index = imgDragged.length - 1;
						}
					}
				}

			} else if (moveX < 0) {
				time++;
				if (is_jin1) {
					// Spring back: release negated moveX and set moveW to 0, so the offset runs
					// from the dragged distance back to 0 and index stays unchanged.
					indexX2 = -(v0 * time - sleep * time * time / 2) - moveX;
				} else {
					indexX2 = -(v0 * time - sleep * time * time / 2) + moveX;
				}
				if (indexX2 <= -moveW) {
					time = 0;
					indexX2 = 0;
					moveX = 0;
					is_taiqi2 = false;
					indexX = 0;
					if (is_jin1) {
						is_jin1 = false;
					} else {
						index++;
						if (index == imgDragged.length) {
							index = 0;
						}
					}

				}
			} else {
				time = 0;
				indexX2 = 0;
				moveX = 0;
				is_taiqi2 = false;
				indexX = 0;
			}
		}
	}

	// 画图片 横屏
	public void drawFullDraggedW(final Graphics g) {

		slot0Pos = indexX3 - (imgW + jg) * (max / 2 + 1);

		for (int i = 0; i < max + 2; i++) {
			if (i < max) {
				imgIndex = index - (max / 2 + 1) + i;
				if (imgIndex < 0) {
					imgIndex = imgIndex + imgDragged.length;
				} else if (imgIndex > imgDragged.length - 1) {
					imgIndex = imgIndex - imgDragged.length;
				}
				imgID[i] = imgIndex;
			} else if (i == (max + 2) / 2) {
				imgID[i] = index;
			} else {
				imgIndex = index + i - (max + 2) / 2;
				if (imgIndex > imgDragged.length - 1) {
					imgIndex = imgIndex - imgDragged.length;
				}
				imgID[i] = imgIndex;
			}
		}

		// Same clip as in portrait, laid along x.
		g.setClip(slot0Pos + jg + imgW, 0, (imgW * max) + (jg * (max - 1)), 1000);

		for (int i = 0; i < max + 2; i++) {
			if (is_xh || is_full
					|| !(i == 0 && index == max / 2) && !(i == max + 2 - 1 && index == imgDragged.length - 1 - max / 2)) {
				g.drawImage(imgDragged[imgID[i]], indexX2 + slot0Pos + (imgW + jg)
						* i,
						indexY3 - imgDragged[imgID[i]].getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
		}

		if (is_taiqi) {

			if (moveX > 0) {
				time++;
				if (is_jin2) {
					indexX2 = v0 * time - sleep * time * time / 2 - moveX;
				} else {
					indexX2 = v0 * time - sleep * time * time / 2 + moveX;
				}
				if (indexX2 >= moveW) {
					time = 0;
					indexX2 = 0;
					moveX = 0;
					is_taiqi2 = false;
					indexX = 0;
					if (is_jin2) {
						is_jin2 = false;
					} else {
						index--;
						if (index == -1) {
							index = imgDragged.length - 1;
						}
					}
				}

			} else if (moveX < 0) {
				time++;
				if (is_jin1) {
					indexX2 = -(v0 * time - sleep * time * time / 2) - moveX;
				} else {
					indexX2 = -(v0 * time - sleep * time * time / 2) + moveX;
				}
				if (indexX2 <= -moveW) {
					time = 0;
					indexX2 = 0;
					moveX = 0;
					is_taiqi2 = false;
					indexX = 0;
					if (is_jin1) {
						is_jin1 = false;
					} else {
						index++;
						if (index == imgDragged.length) {
							index = 0;
						}
					}

				}
			} else {
				time = 0;
				indexX2 = 0;
				moveX = 0;
				is_taiqi2 = false;
				indexX = 0;
			}
		}
	}

	// 获取开始的图像
	public int getStartID() {
		// Slot 1 is the first visible slot.
		if (1 >= imgID.length) {
			return -1;
		}
		return imgID[1];
	}

	// 获取当中的图像
	public int getMeID() {
		// Slot max/2+1, the centred one, which holds index after a draw.
		if (max - 1 >= 0 && max - 1 < imgID.length) {
			return imgID[max / 2 + 1];
		}
		return -1;
	}

	// 获取结束的图像
	public int getEndID() {
		// Slot max is the last visible slot.
		if (imgID.length - 2 < 0) {
			return -1;
		}
		return imgID[imgID.length - 2];
	}

	public void pointerDraggedFull(int x, int y) {
		if(is_landscape)
		pointerDraggedFullW(x, y);
		else
		pointerDraggedFullH(x, y);
	}
	// 拖动 竖屏
	public void pointerDraggedFullH(int x, int y) {
		if (!is_taiqi) {

			moveX = y - indexX;
			indexX2 = moveX;
			// Passing a whole pitch shifts index and rebases indexX, so a long drag walks through
			// several images; with imgW 100, jg 10, press at 200 and drag to 320, index drops by
			// one and moveX becomes 10.
			if (Math.abs(moveX) > imgW + jg) {
				if (moveX > 0) {
					if (is_xh || is_full || !(index == max / 2)) {
						index--;
						if (index == -1) {
							index = imgDragged.length - 1;
						}
						indexX += imgW + jg;
					} else {
						return;
					}
				} else {
					if (is_xh || is_full || !(index == imgDragged.length - 1 - max / 2)) {
						index++;
						if (index == imgDragged.length) {
							index = 0;
						}
						indexX -= imgW + jg;
					} else {
						return;
					}
				}
				moveX = y - indexX;
				indexX2 = moveX;
			}

			// With is_full but no wrapping, dragging beyond the first or last image is held at
			// offset 0.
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

	// 拖动 横屏
	public void pointerDraggedFullW(int x, int y) {
		if (!is_taiqi) {

			moveX = x - indexX;

			indexX2 = moveX;

			if (Math.abs(moveX) > imgW + jg) {
				if (moveX > 0) {
					if (is_xh || is_full || !(index == max / 2)) {
						index--;
						if (index == -1) {
							index = imgDragged.length - 1;
						}
						indexX += imgW + jg;
					} else {
						return;
					}
				} else {
					if (is_xh || is_full || !(index == imgDragged.length - 1 - max / 2)) {
						index++;
						if (index == imgDragged.length) {
							index = 0;
						}
						indexX -= imgW + jg;
					} else {
						return;
					}
				}
				moveX = x - indexX;
				indexX2 = moveX;
			}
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
	public void pointerPressedFull(int x, int y) {
		if (is_landscape) {
			pointerPressedFullW(x, y);
		} else {
			pointerPressedFullH(x, y);
		}

	}
	//  竖屏
	public void pointerPressedFullH(int x, int y) {
		// A press after a glide or tap has finished clears is_taiqi; a press during a glide does
		// nothing.
		if (!is_taiqi2) {
			is_taiqi = false;
		}

		if (!is_taiqi) {

			is_taiqi2 = true;
			indexX = y;
		}
	}
	// 横屏
	public void pointerPressedFullW(int x, int y) {
		if (!is_taiqi2) {
			is_taiqi = false;
		}

		if (!is_taiqi) {
			is_taiqi2 = true;
			indexX = x;
		}
	}

	public int pointerReleasedFull(int x, int y) {

		int tappedImage = -1;
		if (is_landscape) {
			tappedImage = pointerReleasedFullW(x, y);
		} else {
			tappedImage = pointerReleasedFullH(x, y);
		}

		return tappedImage;

	}
	// 竖屏
	public int pointerReleasedFullH(int x, int y) {
		// A second release while gliding is ignored.
		if (is_taiqi) {
			return -1;
		} else {
			is_taiqi = true;
		}
		moveW = imgW + jg;
		if (moveX > 0) {
			if (!is_xh && !is_full && (index == max / 2)) {
				is_jin1 = true;
				moveW = 0;
				moveX = -moveX;
			}

		} else {
			if (!is_xh && !is_full && (index == imgDragged.length - 1 - max / 2)) {
				is_jin2 = true;
				moveW = 0;
				moveX = -moveX;
			}

		}

		// s is the distance left to the next image, or the dragged distance when springing back.
		s = imgW + jg - Math.abs(moveX);
		if (is_jin1 || is_jin2) {
			s = Math.abs(moveX);
		}

		if (imgW < 320) {
			t = 8;
		} else {
			t = 11;
		}
		// Solves v0*t - t²/2 = s and adds 1 so the glide arrives: imgW 100, jg 10, moveX 30 gives
		// s 80, t 8, v0 15, and at time 7 the offset is 105 - 24 + 30 = 111 ≥ 110.
		v0 = (int) ((s + t * t / 2) / t + 1);
		v0 = Math.abs(v0);
		// Moves under 6 pixels count as a tap: the strip is reset and the image whose resting
		// rectangle holds the pointer is returned.
		if (Math.abs(moveX) < 6) {

			is_jin1 = false;
			is_jin2 = false;
			indexX = 0;
			time = 0;
			indexX2 = 0;
			moveX = 0;
			is_taiqi2 = false;

			for (int i = 0; i < max + 2; i++) {
				// Portrait images are drawn horizontally centred on indexY3, so the rectangle
				// starts half a width to its left.
				if (getPointer(x, 
						y,
						indexY3 - imgDragged[imgID[i]].getWidth() / 2, 
						indexX2
							+ slot0Pos + (imgW+jg) * i,
						imgDragged[imgID[i]].getWidth(),
						imgDragged[imgID[i]].getHeight())
						) {

					return imgID[i];
				}

			}
		}
		return -1;
	}
	// 横屏
	public int pointerReleasedFullW(int x, int y) {
		if (is_taiqi) {
			return -1;
		} else {
			is_taiqi = true;
		}
		moveW = imgW + jg;
		if (moveX > 0) {
			if (!is_xh && !is_full && (index == max / 2)) {
				is_jin1 = true;
				moveW = 0;
				moveX = -moveX;
			}

		} else {
			if (!is_xh && !is_full && (index == imgDragged.length - 1 - max / 2)) {
				is_jin2 = true;
				moveW = 0;
				moveX = -moveX;
			}

		}

		s = imgW + jg - Math.abs(moveX);
		if (is_jin1 || is_jin2) {
			s = Math.abs(moveX);
		}

		if (imgW < 320) {
			t = 8;
		} else {
			t = 11.0f;
		}

		v0 = (int) ((s + t * t / 2) / t + 1);
		v0 = Math.abs(v0);

		// Tap handling as in portrait, with rectangles bottom-aligned at indexY3.
		if (Math.abs(moveX) < 6) {

			is_jin1 = false;
			is_jin2 = false;
			indexX = 0;
			time = 0;
			indexX2 = 0;
			moveX = 0;
			is_taiqi2 = false;
			for (int i = 0; i < max + 2; i++) {
				if (getPointer(x, 
						y, 
						indexX2 + slot0Pos +  (imgW + jg) * i,
						indexY3 - imgDragged[imgID[i]].getHeight(),
						imgDragged[imgID[i]].getWidth(),
						imgDragged[imgID[i]].getHeight())) {

					return imgID[i];
				}

			}
		}
		return -1;
	}

}
