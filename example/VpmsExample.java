import com.daltafen.dip.jvpms.runtime.base.IVpmsSession;
import com.daltafen.dip.jvpms.runtime.base.VpmsChoiceElement;
import com.daltafen.dip.jvpms.runtime.base.VpmsRuntime;

/**
 * Loads a product model, sets an input, computes a value built from it and prints a choice list.
 * Run: java -cp target/classes -Djava.library.path=target/native example/VpmsExample.java stubs/models/demo.vpm
 */
public class VpmsExample {
	public static void main(String[] args) throws Exception {
		// args[0] is the model file; with no argument this line throws
		// ArrayIndexOutOfBoundsException.
		IVpmsSession session = VpmsRuntime.createSession(args[0]);
		session.setAttribute("NAME", "Miller");
		System.out.println(session.computeUsingDefaults("GREETING").getResult());
		for (VpmsChoiceElement element : session.getChoice("PLAN").getElements()) {
			System.out.println(element.getValue() + " - " + element.getDescription());
		}
		// Closed last, after both the compute and the choice list have used the session.
		session.close();
	}
}
