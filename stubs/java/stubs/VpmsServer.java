package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.daltafen.dip.jvpms.remote.Kind;
import com.daltafen.dip.jvpms.remote.Request;
import com.daltafen.dip.jvpms.remote.Response;
import com.daltafen.dip.jvpms.remote.TcpIpChannel;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.VpmsChoiceElement;
import com.daltafen.dip.jvpms.runtime.base.VpmsChoiceResult;
import com.daltafen.dip.jvpms.runtime.base.VpmsComputeResult;
import com.daltafen.dip.jvpms.runtime.base.VpmsJniSessionFactory;
import com.daltafen.dip.jvpms.runtime.base.VpmsLoadFailedException;

/**
 * Stand-in for the remote rules server, which can't be had here. It listens on the loopback
 * address, reads each request with the project's own TcpIpChannel and answers it with the
 * project's own JNI sessions, as VpmsTcpSession and VpmsTcpSessionFactory read the answers.
 * Strings are UTF-8 both ways. Run: java stubs.VpmsServer [port], 9130 by default.
 */
public class VpmsServer implements Runnable {

	private final ServerSocket serverSocket;
	private final VpmsJniSessionFactory factory = new VpmsJniSessionFactory();
	private final IVpmsBaseSession unloaded = factory.create();
	private final Map<Integer, IVpmsBaseSession> sessions = new ConcurrentHashMap<Integer, IVpmsBaseSession>();
	private final Map<IVpmsBaseSession, Deque<String>> moreMessages = new ConcurrentHashMap<IVpmsBaseSession, Deque<String>>();

	public static void main(String[] args) throws IOException {
		new VpmsServer(args.length > 0 ? Integer.parseInt(args[0]) : 9130).run();
	}

	/**
	 * Binds the port on the loopback address; 0 takes a free one.
	 */
	public VpmsServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void serve(Socket socket) {
		TcpIpChannel channel = new TcpIpChannel(socket, false);
		try {
			while (true) {
				Request request = new Request();
				channel.readRequest(request);
				IVpmsBaseSession session = sessions.getOrDefault(request.session, unloaded);
				List<Response> responses = new ArrayList<Response>();
				synchronized (session) {
					answer(request, session, responses);
				}
				channel.writeResponse(responses);
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void answer(Request request, IVpmsBaseSession session, List<Response> responses) {
		String parameter1 = request.getParameter1(true);
		Response response = new Response(true);
		response.sequence = request.sequence;
		switch (request.kind) {
		case Kind.LOADSESSION:
			try {
				response.returnCode = register(factory.create(parameter1));
			} catch (VpmsLoadFailedException e) {
				response.setMessage(e.getMessage());
			}
			break;
		case Kind.COMPUTE:
		case Kind.PRECOMPUTE:
			setCompute(response, session.compute(parameter1));
			break;
		case Kind.COMPUTE_USING_DEFAULTS:
			setCompute(response, session.computeUsingDefaults(parameter1));
			break;
		case Kind.CHOICE:
			VpmsChoiceResult step = new VpmsChoiceResult();
			response.returnCode = session.choice(parameter1, step);
			if (response.returnCode == 1) {
				setElement(response, step.getElements().get(0));
			} else {
				response.setMessage(step.getMessage());
				response.setField(step.getRefField());
			}
			break;
		case Kind.CHOICELIST:
			VpmsChoiceResult list = session.getChoice(parameter1);
			for (VpmsChoiceElement element : list.getElements()) {
				Response elementResponse = new Response(true);
				elementResponse.sequence = request.sequence;
				elementResponse.returnCode = 1;
				setElement(elementResponse, element);
				responses.add(elementResponse);
			}
			// A list that ended in an error names its field, which the client computes to get it.
			response.returnCode = list.getReturnCode() == 0 ? 0 : -1;
			response.setMessage(list.getMessage());
			response.setField(list.getRefField());
			break;
		case Kind.AVAILABLE:
			response.returnCode = session.available(parameter1, request.getParameter2(true)) ? 1 : 0;
			break;
		case Kind.UNLOADRUNTIME:
			response.returnCode = session.clearRuntimeCache(parameter1) ? 1 : 0;
			break;
		case Kind.UNLOADALL:
			response.returnCode = session.clearAllRuntimeCaches() ? 1 : 0;
			break;
		case Kind.MOREMESSAGE:
			Deque<String> messages = moreMessages.get(session);
			if (messages == null) {
				messages = new ArrayDeque<String>(Arrays.asList(session.getMoreMessages()));
				moreMessages.put(session, messages);
			}
			if (messages.isEmpty()) {
				moreMessages.remove(session);
			} else {
				response.returnCode = 1;
				response.setResult(messages.poll());
			}
			break;
		case Kind.STORESESSION:
			response.result = session.getState();
			break;
		case Kind.RESTORESESSION:
			response.returnCode = session.setState(request.parameter1);
			break;
		case Kind.CLONESESSION:
			response.returnCode = register(session.cloneSession());
			break;
		case Kind.ASSOCIATE:
			response.returnCode = request.session;
			break;
		case Kind.PING:
			if (request.parameter2Size == 4) {
				response.result = new byte[ByteBuffer.wrap(request.parameter2).getInt()];
			} else if (request.parameter1Size > 0) {
				response.result = request.parameter1;
			} else {
				response.setResult("VpmsServer stand-in on port " + getPort() + ", runtime "
						+ unloaded.compute("$VERSION").getResult() + ", open sessions " + sessions.size());
			}
			break;
		case Kind.SETVAR_RAW:
			if (parameter1 == null) {
				session.reset();
			} else {
				session.setAttribute(parameter1, request.getParameter2(true));
			}
			return;
		case Kind.CLOSESESSION:
			if (session != unloaded) {
				sessions.remove(request.session);
				moreMessages.remove(session);
				session.close();
			}
			return;
		default: // SETOPTION: the server always speaks UTF-8
			return;
		}
		responses.add(response);
	}

	private int register(IVpmsBaseSession session) {
		int id = Integer.parseInt(session.getVpmsSessionID());
		sessions.put(id, session);
		return id;
	}

	private static void setCompute(Response response, VpmsComputeResult result) {
		response.returnCode = result.getReturnCode();
		response.setResult(result.getResult());
		response.setMessage(result.getMessage());
		response.setField(result.getRefField());
	}

	private static void setElement(Response response, VpmsChoiceElement element) {
		response.setResult(element.getValue());
		response.setMessage(element.getDescription());
	}
}
