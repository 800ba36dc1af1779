/*
 * Names the four HTTP verbs and gives each a fixed number from 1 to 4, which getFromValue and
 * getValue convert in both directions.
 */
package com.telmevia.inspectaed.Models;

public enum RestAction {
    Delete(1),
    Get(2),
    Post(3),
    Put(4);

    private final int index;
    RestAction(int index) { this.index = index; }
    public int index() { return index; }

    /**
     * Unknown numbers, such as 0 or 7, fall back to Get rather than throwing.
     */
    public static RestAction getFromValue(int value) {
        RestAction result = RestAction.Get;
        switch (value) {
            case 1:
                result = RestAction.Delete;
                break;
            case 2:
                result = RestAction.Get;
                break;
            case 3:
                result = RestAction.Post;
                break;
            case 4:
                result = RestAction.Put;
                break;
        }

        return result;
    }

    /**
     * Gives the same numbers as index(); the starting value 2 matches Get.
     */
    public static int getValue(RestAction restAction) {
        int result = 2;
        switch(restAction) {
            case Delete:
                result = 1;
                break;
            case Get:
                result = 2;
                break;
            case Post:
                result = 3;
                break;
            case Put:
                result = 4;
                break;
        }

        return result;
    }
}
