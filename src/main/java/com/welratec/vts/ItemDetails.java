/*
 * Holds a drawer row's label and icon number; ItemListBaseAdapter shows the name and subtracts one
 * from the number to pick the icon from its table.
 */
package com.welratec.vts;

//One row of the left drawer: its name and the number of its icon
public class ItemDetails 
{
	private String name;
	private int imageNumber;

	public String getName() 
	{
		return name;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	public int getImageNumber() 
	{
		return imageNumber;
	}
	public void setImageNumber(int imageNumber) 
	{
		this.imageNumber = imageNumber;
	}
}
