//interface to allow High frame to know about and resign from
//information operations.

public interface myCallBack {

	/**
	 * Implemented by Harbour; About calls it when OK is pressed.
	 */
	void Conclusion(); //close window etc
}  //myCallBack
