/*
 * Pairs an integer code with at most one payload: a list of fishes, a Protocol.FishResult, or
 * nothing, depending on the constructor; the getter for a payload that constructor left unset
 * returns null.
 */
package com.torrizo.hilolive.ui.fishgame;

import com.torrizo.hilolive.protocol.Protocol;

import java.util.List;

public class FishBundle {
    private int code;
    List<Fish> fishes;
    Protocol.FishResult result;

    public FishBundle(int code, List<Fish> fishes){
        this.code = code;
        this.fishes = fishes;
    }

    public FishBundle(int code){
        this.code = code;
    }

    public FishBundle(int code, Protocol.FishResult result){
        this.code = code;
        this.result = result;
    }

    public List<Fish> getFishes(){
        return fishes;
    }

    public Protocol.FishResult getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }
}
