// Stand-in for the VK SDK's VKBatchRequest (com.vk.sdk.api).
package com.vk.sdk.api;

public class VKBatchRequest
{
	private final VKRequest[] m_requests;

	public VKBatchRequest(VKRequest... requests)
	{
		m_requests = requests;
	}

	/**
	 * Sends the requests one after another off the main thread; the listener hears, on the main
	 * thread, all answers or the first error.
	 */
	public void executeWithListener(final VKBatchRequestListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				VKResponse[] responses = new VKResponse[m_requests.length];
				Object result = responses;
				for (int i = 0; i < m_requests.length && result == responses; ++i)
				{
					Object answer = m_requests[i].Send();
					if (answer instanceof VKError)
						result = answer;
					else
						responses[i] = (VKResponse) answer;
				}
				final Object outcome = result;
				VKRequest.s_main.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (outcome instanceof VKError)
							listener.onError((VKError) outcome);
						else
							listener.onComplete((VKResponse[]) outcome);
					}
				});
			}
		}).start();
	}

	public abstract static class VKBatchRequestListener
	{
		public void onComplete(VKResponse[] responses)
		{
		}

		public void onError(VKError error)
		{
		}
	}
}
