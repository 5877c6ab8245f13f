/*
 * Holds the parameters and the last server response for one leaderboard query: board and date
 * type, a paging offset and limit, a last-update value and the protobuf message received. Every
 * field is set and read through plain accessors with no checks, so any number or a null response
 * is kept as given.
 */
package com.torrizo.hilolive.ui;

import com.google.protobuf.MessageLite;

public class BoardState {
    private int boardType;
    private int dateType;
    private long lastUpdate;
    private int offset;
    private int limit;
    /**
     * Typed as the generic protobuf MessageLite so any response message fits; readers must cast it
     * back to the concrete type.
     */
    private MessageLite response;

    public int getBoardType() {
        return boardType;
    }

    public void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public MessageLite getResponse() {
        return response;
    }

    public void setResponse(MessageLite response) {
        this.response = response;
    }
}
