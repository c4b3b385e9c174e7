/*
 * Holds the data of one RADIUS access dialogue: the State bytes, the user name and
 * subclass-defined parameters, plus login, contract and error code filled in during processing.
 * State wraps the byte array so it can be a hash map key compared by content; the processor keeps
 * sessions under it until killTime passes. Authentication is delegated back to the processor, and
 * a zero result turns the response into Access-Accept.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import seltevo.billing.server.contract.bean.Contract;

import java.util.Arrays;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute.RadiusAttributeString;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.sql.ConnectionSet;

public class RadiusSession<N extends Nas<?, ?, ?>, P> {
	public final byte[] stateAttribute;
	public final String userName;
	public final RadiusAttributeString userNameAttribute;
	public final P sessionParams;
	public Object login;
	public Contract contract;
	public int errorCode;

	/**
	 * Set by the processor to the current time plus 8 s in milliseconds and read by the cleaner on
	 * another thread, which is why it is volatile.
	 */
	protected volatile long killTime;

	/**
	 * Equality and hash code depend on the array contents, and the array is stored as given.
	 * Changing its bytes after it has been used as a map key would make the entry unreachable.
	 */
	public static final class State {
		public final byte[] state;
		private int hash;
		public State(byte[] state) {
			this.state = state;
		}
		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(obj instanceof State) {
				return Arrays.equals(state, ((State)obj).state);
			}
			return false;
		}
		@Override
		public int hashCode() {
			int h = hash;
			// The hash is computed on first use and cached in a plain field.
			if(h == 0) {
				h = Arrays.hashCode(state);
				hash = h;
			}
			return h;
		}
	}

	public RadiusSession(final byte[] state, final String userName, final RadiusAttributeString userNameAttribute, final P sessionParams) {
		this.stateAttribute = state;
		this.userName = userName;
		this.userNameAttribute = userNameAttribute;
		this.sessionParams = sessionParams;
	}

	public void accessRequest(RadiusProcessor<?, N, P> processor, RadiusListenerWorker<N> req, N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, int log_record_id) {
		// The code is also stored on the worker. A non-zero code leaves the response code as it
		// was.
		int errorCode = req.accessCode = authentication(processor, req, nas, request, response, connectionSet, log_record_id);
		if(errorCode == 0) {
			response.setCode(RadiusPacket.ACCESS_ACCEPT);
		}
	}

	/**
	 * @return значение атрибута BG-Error-Code или 0 если всё хорошо
	 */
	public int authentication(RadiusProcessor<?, N, P> processor, RadiusListenerWorker<N> req, N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, int log_record_id) {
		return processor.authentication(req, nas, this, request, response, connectionSet, log_record_id);
	}

	/**
	 * Delegates to RadiusUtils.checkPassword; note that the argument order there differs from this
	 * method's.
	 */
	public boolean checkPassword(Nas<?, ?, ?> nas, RadiusAttributeSet request, RadiusAttributeSet response, String openPassw, byte[] secret, byte[] authenticator) {
		return RadiusUtils.checkPassword(nas, openPassw, request, response, secret, authenticator);
	}
}
