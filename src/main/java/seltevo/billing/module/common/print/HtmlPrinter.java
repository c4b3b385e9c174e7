/*
 * Renders HTML in an off-screen frame and prints it on its own thread.
 */
package seltevo.billing.module.common.print;

public class HtmlPrinter extends Thread {
	private String text = null;
    private int width = 0;
    private int height = 0;
	
	public HtmlPrinter(String text, int width, int height) {
		this.text = text;
		this.width = width;
        this.height = height;
		// The thread starts as soon as the object is constructed.
		start();
	}
	
	public void run() {
		PrintFrame print_frame = new PrintFrame(width, height);
		print_frame.setHtml(text);
		try{
            // пауза пропорциональна длине текста
			long sleepTime = (long)(6000.0f*(((float)text.length())/16242));
            sleep(sleepTime);        
        } catch (Exception e) {}
		// The frame is hidden after printing but not disposed.
		new HtmlPrint(print_frame.getEditorPane());
        print_frame.setVisible(false);          
	}
}
