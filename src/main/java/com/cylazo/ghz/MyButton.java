/*
 * Two-image touch button: image is the normal face and image1 the pressed face at the same spot. A
 * press on the visible normal face swaps the faces and marks it touched. The release sets response
 * true only if it lands on the pressed face, and always restores the normal face. Callers read
 * response, then call Setresponse to consume it.
 */
package com.cylazo.ghz;

import javax.microedition.lcdui.Graphics;

public class MyButton {
	public MyImage image,image1;
	public boolean response;    //判断按钮是否按下
	
	public MyButton(String filename,int x,int y){
		image = new MyImage(filename,x,y);
	}
	public MyButton(String filename1,String filename2,int x,int y){
		image = new MyImage(filename1,x,y);
		image1 = new MyImage(filename2,x,y);
		image1.setdisplay(false);
	}
	public void PointerDragger(int x,int y){
		   
	}
	public void PointerPressed(int x,int y){
		if(image.test(x, y)){
			if(image.isdisplay()){
			    image.setdisplay(false);
			    image1.setdisplay(true);
			    image.SetTouch(true);
			    response = false;
			}
		}
	}
	public void PointerReleased(int x,int y){
		if(image.isTouch()){
			if(image1.test(x, y)){
				image.setdisplay(true);
				image1.setdisplay(false);
				image.SetTouch(false);
				response = true;
			}else{
				image.setdisplay(true);
				image1.setdisplay(false);
				image.SetTouch(false);
				response = false;
			}
		}else{
			image.setdisplay(true);
			image1.setdisplay(false);
			image.SetTouch(false);
			response = false;
		}
	}
	

	/**
	 * The pointer index is ignored; behaviour matches the two-argument version.
	 */
	public void PointerReleased(int x, int y, int pointer)
	{
		if(image.isTouch())
		{
			if(image1.test(x, y))
			{
				image.setdisplay(true);
				image1.setdisplay(false);
				image.SetTouch(false);
				response = true;
			}
			else
			{
				image.setdisplay(true);
				image1.setdisplay(false);
				image.SetTouch(false);
				response = false;
			}
		}
		else
		{
			image.setdisplay(true);
			image1.setdisplay(false);
			image.SetTouch(false);
			response = false;
		}
	}

	public void Setresponse(){//当判编完按钮之后设置response为false，表示该按钮已经过判断（消息已经被响应）。
		response = false;
	}
	public void paint(Graphics g){
		image.OnDraw(g);
		image1.OnDraw(g);
	}
	/**
	 * Restores the normal face and clears the touch mark without changing response.
	 */
	public void setOncePressed(){//使得按钮为只按一次的状态
		image1.setdisplay(false);
		image.setdisplay(true);
		image.SetTouch(false);
		
	}
}
