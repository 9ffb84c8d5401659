/*
 * Sends one encoded request packet to the user-system server and hands the reply back through an
 * IHttpListener. request builds the packet from optional device and base-info chunks followed by
 * the caller's chunk, encodes it with Utils.SYNCHROKEY and queues a download task whose reply is
 * written into the shared PacketWriter. The task reports back through onDownloadTaskStatusChanged,
 * which decodes the writer's bytes and either wraps the whole payload or pulls out the chunk of
 * respChunkType. The listener, respType, respChunkType and the dialog are fields set by request
 * and read by the callback, so the callback always uses whatever the latest request stored.
 */
package com.belsanex.ganga.usercenter.utils;

import android.content.Context;

import com.belsanex.ganga.usercenter.chunk.BaseInfoChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.DeviceInfoChunkBuilder;
import com.belsanex.ganga.usercenter.http.DownloadService;
import com.belsanex.ganga.usercenter.http.DownloadTaskDefinition;
import com.belsanex.ganga.usercenter.http.DownloadTaskStatus;
import com.belsanex.ganga.usercenter.http.IDownloadTask;
import com.belsanex.ganga.usercenter.http.IDownloadTaskStatusListener;
import com.belsanex.ganga.usercenter.protocol.ProtocolData;
import com.belsanex.ganga.usercenter.protocol.ProtocolParser;
import com.belsanex.ganga.usercenter.widget.YijieProgressDialog;

public class SFCommonHttpRequest implements IDownloadTaskStatusListener {

	/**
	 * Bit flags combined in the type argument of request; for example type 3 adds both the device
	 * and base-info chunks, and adding 4 (1<<2) makes the reply be handed over whole instead of as
	 * one extracted chunk.
	 */
	public class ChunkHeaderType {
		/**断标的包含device chunk*/
		public static final int DEVICE_CHUNK_HEADER = 1;
		/**断标的包含base info chunk*/
		public static final int BASEINFO_CHUNK_HEADER = 2;
		/**返回多个chunk*/
		public static final int MULTI_CHUNK_RESP = 1<<2;
	}
	
	/**
	 * respType keeps the flag bits from request; respChunkType is the chunk id that the reply is
	 * searched for.
	 */
	private int respType, respChunkType;
	private DownloadService downloadService;
	private IHttpListener listener;
	/**
	 * Created once and reused by every request, it receives the raw reply body that the callback
	 * decodes.
	 */
	private PacketWriter writer;
	private Context mContext;
	private YijieProgressDialog mProgress;
	public SFCommonHttpRequest() {
		downloadService = new DownloadService();
		writer = new PacketWriter();
	}

	/***
	 * @param type
	 *            是否添加deviceinfo 是否加添加base info chunk；是否多resp chunk
	 * @param chunk
	 * @param reqChunkType
	 *            请求包的类型
	 * @param respChunkType
	 *            回应包的类型
	 * @param listener
	 */
	public void request(Context context, int type, ChunkBuilder chunk, int reqChunkType, int respChunkType,
			IHttpListener listener) {
		try{
		mContext = context;
		// The three phone-check request types run without the waiting dialog; every other request
		// shows it.
		if(reqChunkType!= UserSysProtocol.PHONE_REG_CHECK_REQ 
				&& reqChunkType != UserSysProtocol.BIND_PHONE_CHECK_REQ
				&& reqChunkType != UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_REQ){
			LogHelper.log("SFCommonHttpRequest : showProgressDialog");
			showProgressDialog();
		}
		this.listener = listener;
		this.respChunkType = respChunkType;
		respType = type;

		// 添加基本chunk
		ProtocolRequestBuilder requestBuilder = new ProtocolRequestBuilder();
		// Chunk order in the packet is fixed: device info first, then base info, then the caller's
		// chunk.
		if ((respType & ChunkHeaderType.DEVICE_CHUNK_HEADER) != 0) {
			DeviceInfoChunkBuilder deviceInfoChunkBuilder = new DeviceInfoChunkBuilder();
			requestBuilder.addChunk(deviceInfoChunkBuilder);
		}
		if ((respType & ChunkHeaderType.BASEINFO_CHUNK_HEADER) != 0) {

			BaseInfoChunkBuilder baseInfoChunkBuilder = new BaseInfoChunkBuilder();
			requestBuilder.addChunk(baseInfoChunkBuilder);
		}
		// 添加请求包
		requestBuilder.addChunk(chunk);

		byte[] encodedData = ChunkArrayHelper.encode(requestBuilder
				.toByteArray(), Utils.SYNCHROKEY);

		DownloadTaskDefinition downloadTaskDefinition = new DownloadTaskDefinition(new String(
				Utils.REQUEST_SERVER_URL), writer, this, Utils.getMainHandler());
		downloadTaskDefinition.setParameter(DownloadTaskDefinition.PARAM_DATA, encodedData);

		IDownloadTask downloadTask = downloadService.createTask(
				downloadTaskDefinition, true);
		// A non-null task means the result will arrive through onDownloadTaskStatusChanged; a null
		// task or any exception above falls through to an immediate failure with an empty message.
		if(downloadTask!=null)
			return ;
		}catch(Exception e){
			e.printStackTrace();
			LogHelper.log("SFCommonHttpRequest Exception:"+e.getMessage());
		}
		listener.response(false, null, "");
	}
	/**
	 * Convenience overload that wraps the writer in a ByteChunkBuilder tagged with reqChunkType.
	 */
	public void request(Context context, int type, PacketWriter pw, int reqChunkType, int respChunkType,
			IHttpListener listener) {
		ByteChunkBuilder byteChunkBuilder = new ByteChunkBuilder(reqChunkType, pw);
		request(context, type, byteChunkBuilder, reqChunkType, respChunkType, listener);
	}

	@Override
	public void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object info) {

		LogHelper.log("onDownloadTaskStatusChanged: status="+status);
		AndroidUtils.log("onDownloadTaskStatusChanged: status="+status);
		// The dialog is closed on every status change, before the status is examined.
		if(mProgress!=null&&mProgress.isShowing()){
			mProgress.dismiss();
		}
		switch (status) {
		case Started:
			break;
		case Finished:
			try {
				byte[] data = ChunkArrayHelper.decode(writer.toByteArray(), Utils.SYNCHROKEY);
				// With the multi-chunk flag the whole decoded payload goes to IPR; otherwise only
				// the body of the respChunkType chunk is passed on.
				if ((respType & ChunkHeaderType.MULTI_CHUNK_RESP) != 0) {
					IPR pr = new IPR(data);
					listener.response(true, pr, "");
					return;
				} else {
					ProtocolParser parser = new ProtocolParser();
					ByteChunkParser byteChunkParser = new ByteChunkParser(
							respChunkType);
					parser.addChunkParser(respChunkType, byteChunkParser);

					ProtocolData protocolData = parser.parse(data);

					if (protocolData != null) {
						ByteChunk b = (ByteChunk) protocolData.get(respChunkType);
						// A missing chunk or an empty body falls to the failure call below with an
						// empty message, which callers can tell apart from the "networkerror"
						// message of transport failures.
						if (b != null && b.w != null) {
							IPR pr = new IPR(b.w.toByteArray());
							listener.response(true, pr, "");
							return;
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				LogHelper.log("SFCommonHttpRequest Throwable: "+e.getMessage());
			}
			listener.response(false, null, "");
			break;

		case Canceled:
		case Error:
		case Stopped:
			listener.response(false, null, "networkerror");
			break;
		}
	}

	private void showProgressDialog() {
		// An earlier dialog is cancelled first so only one waiting dialog is on screen.
		if (mProgress != null) {
			mProgress.cancel();
		}
		mProgress = new YijieProgressDialog(mContext, ResourceUtils.getString(mContext, "sf_yijie_user_waiting"));
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setCancelable(false);
		mProgress.show();
	}
}
