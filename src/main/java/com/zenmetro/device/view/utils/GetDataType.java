package com.zenmetro.device.view.utils;

/**
 * One row of the gateway list: the network's name and the id of its image.
 */
public class GetDataType {
    private String name;
    private int iv_portrait;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIv_portrait() {
        return iv_portrait;
    }

    public void setIv_portrait(int iv_portrait) {
        this.iv_portrait = iv_portrait;
    }
}
