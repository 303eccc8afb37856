/*
 * Wraps one string result, which stays null after the no-arg constructor.
 */
package cn.belrimex.app4parents.model.common;

public class SimpleResult {
    public String result;

    public SimpleResult() {}

    public SimpleResult(String result) {
        this.result = result;
    }
}
