package com.meldabex.insights.home.adapter;

public class TileDetail<T> {

    private T value;
    private int position;
    private HomeFeedAdapter.TileType tileType;

    /**
     * Creates an instance of Tile object.
     *
     * @param tileType @TileType type of Tile.
     * @param value    Object to hold the value.
     */
    public TileDetail(HomeFeedAdapter.TileType tileType, T value) {
        this.value = value;
        this.tileType = tileType;
    }

    public T getValue() {
        return value;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public HomeFeedAdapter.TileType getTileType() {
        return tileType;
    }
}
