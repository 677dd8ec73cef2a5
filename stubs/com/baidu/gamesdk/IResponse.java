// Stand-in for Baidu's game SDK, which is not served by any registry: only what ThirdSdk calls.
package com.baidu.gamesdk;

/** Answers an SDK call with a result code, a description and the call's data. */
public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
