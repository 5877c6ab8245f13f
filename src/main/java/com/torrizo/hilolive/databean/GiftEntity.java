package com.torrizo.hilolive.databean;

/**
 * One gift in a gift picker: its price in diamonds, the price label shown, its picture resource,
 * whether it is selected, and its type code, which is also the gift id sent to the server.
 */
public class GiftEntity {

    private int numPrice;
    private String price;
    private int pic;
    private boolean selected;
    private int type;

    public GiftEntity(int numPrice, String price, int pic, boolean selected, int type) {
        this.numPrice = numPrice;
        this.price = price;
        this.pic = pic;
        this.selected = selected;
        this.type = type;
    }

    public int getNumPrice() {
        return numPrice;
    }

    public String getPrice() {
        return price;
    }

    public int getPic() {
        return pic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return type;
    }
}
