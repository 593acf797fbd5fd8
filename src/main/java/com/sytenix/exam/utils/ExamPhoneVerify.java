/*
 * Issues and checks six-digit SMS verification codes for a questionnaire answer, keyed in Redis by
 * answer key plus mobile number. sendVerifyCode must run first: it stores the code for 300 seconds
 * and clears the wrong-attempt counter. verifyMachine compares the input, counts misses, and
 * deletes the code and counter on a match or on the fifth miss. A successful call leaves
 * user-facing text in message for getMessage.
 */
package com.sytenix.exam.utils;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.other.MemoryBuffer;

import java.security.SecureRandom;

import redis.clients.jedis.Jedis;

import site.diteng.common.admin.other.exception.WorkingException;

/**
 * 问卷答题人手机验证：发送短信验证码并校验
 * <p>
 * 验证码按答卷 key 与手机号码保存在 Redis 中，有效期 5 分钟；
 * 短信网关为外部服务，此处仅将短信内容输出到控制台（标准输出）
 */
public class ExamPhoneVerify {
    // 验证码有效时间（秒）
    private static final int EXPIRE_SECONDS = 300;
    // 验证码允许输错的次数，达到后验证码作废
    private static final int MAX_ERRORS = 5;
    /**
     * Shared by all instances. nextInt(1000000) formatted with %06d keeps leading zeros, so 4217
     * becomes 004217.
     */
    private static final SecureRandom random = new SecureRandom();

    private final IHandle handle;
    /**
     * Text of the last successful call. It stays empty until a call succeeds, and a failed call
     * leaves the previous text in place.
     */
    private String message = "";

    public ExamPhoneVerify(IHandle handle) {
        this.handle = handle;
    }

    /**
     * 发送验证码
     *
     * @param mobile 手机号码
     * @param key    答卷 key，验证码只对该答卷有效
     */
    public void sendVerifyCode(String mobile, String key) throws WorkingException {
        checkMobile(mobile);
        if (Utils.isEmpty(key))
            throw new WorkingException("key" + Lang.as(" 不允许为空"));

        // Resending for the same key and mobile overwrites the earlier code and restarts its five
        // minutes.
        String redisKey = buildKey(mobile, key);
        try (Jedis redis = JedisFactory.getJedis()) {
            String verifyCode = String.format("%06d", random.nextInt(1000000));
            redis.setex(redisKey, EXPIRE_SECONDS, verifyCode);
            redis.del(errorsKey(redisKey));
            // 短信网关为外部服务，这里只记录要发送的短信内容
            System.out.printf("corpNo %s send sms to %s: %s%n", handle.getCorpNo(), mobile,
                    String.format(Lang.as("您的问卷验证码为 %s，%s 分钟内有效，请勿泄露给他人。"), verifyCode,
                            EXPIRE_SECONDS / 60));
        }
        this.message = String.format(Lang.as("验证码已发送至 %s，请注意查收"), mobile);
    }

    /**
     * 校验验证码，校验成功后验证码作废
     *
     * @param mobile     手机号码
     * @param key        答卷 key
     * @param verifyCode 用户输入的验证码
     */
    public void verifyMachine(String mobile, String key, String verifyCode) throws WorkingException {
        checkMobile(mobile);
        if (Utils.isEmpty(verifyCode))
            throw new WorkingException(Lang.as("验证码不允许为空"));

        String redisKey = buildKey(mobile, key);
        try (Jedis redis = JedisFactory.getJedis()) {
            String value = redis.get(redisKey);
            if (Utils.isEmpty(value))
                throw new WorkingException(Lang.as("验证码已失效，请重新获取验证码"));
            if (!value.equals(verifyCode.trim())) {
                // incr creates the counter at 1 on the first miss. The first four misses only
                // refresh the counter's 300-second lifetime. The fifth miss reaches MAX_ERRORS and
                // deletes both keys, so a new code must be requested.
                if (redis.incr(errorsKey(redisKey)) >= MAX_ERRORS)
                    redis.del(redisKey, errorsKey(redisKey));
                else
                    redis.expire(errorsKey(redisKey), EXPIRE_SECONDS);
                throw new WorkingException(Lang.as("验证码错误，请重新输入"));
            }
            // A match uses up the code, so it cannot be entered again.
            redis.del(redisKey, errorsKey(redisKey));
        }
        this.message = Lang.as("验证成功");
    }

    public String getMessage() {
        return message;
    }

    private void checkMobile(String mobile) throws WorkingException {
        if (Utils.isEmpty(mobile))
            throw new WorkingException(Lang.as("手机号码不允许为空，请重新输入！"));
        // Accepts exactly eleven digits starting with 1; spaces or a country prefix fail.
        if (!mobile.matches("1\\d{10}"))
            throw new WorkingException(String.format(Lang.as("手机号码 %s 格式不正确，请重新输入！"), mobile));
    }

    private String buildKey(String mobile, String key) {
        // Joining key and mobile with a dot ties the code to one answer and one phone; the error
        // counter key adds .errors to this key.
        return MemoryBuffer.buildObjectKey(ExamPhoneVerify.class, String.join(".", key, mobile));
    }

    // 验证码输错次数的计数键
    private static String errorsKey(String redisKey) {
        return redisKey + ".errors";
    }
}
