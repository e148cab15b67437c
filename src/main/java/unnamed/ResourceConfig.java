/*
 * Reads a small binary resource into an identifier string, plus a label and a checksum that are
 * later passed with a byte to the SMS billing call. When the resource is absent, version and data
 * both become "NOFILE", and label and checksum keep their built-in defaults.
 */
package unnamed;

import com.garrevel.billing.SmsBilling;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceConfig {
    private static String label = "J 236";
    private static int checksum = 106610985;
    private String version = null;
    private String data = null;
    private static String gameName;

    public ResourceConfig() {
        String config;
        if ((config = this.readConfig()) != null) {
            this.data = config;
        } else {
            this.version = "NOFILE";
            this.data = "NOFILE";
        }

    }

    private String readConfig() {
        String result = null;
        InputStream resourceStream = this.getClass().getResourceAsStream("w.w");
        DataInputStream input = new DataInputStream(resourceStream);
        if (resourceStream != null) {
            try {
                this.version = String.valueOf(input.readInt());
                // Example: stored ints 5, 2 and 7 give "G5W2PS7".
                result = new StringBuffer().append("G").append(this.version).append("W").append(input.readInt()).append("PS").append(input.readInt()).toString();
                // An IOException from here on still returns the string already built, and fields
                // not yet read keep their previous values.
                label = input.readUTF();
                checksum = input.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return result;
    }

    /**
     * Passes the stored checksum, the label and the byte's decimal text to the billing send call,
     * and returns the byte it gives back.
     */
    public final byte encode(byte value) {
        return this.mix(checksum, label, String.valueOf(value));
    }

    static {
        String[] messages = new String[]{"原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它"};
        gameName = "游戏名";
        new StringBuffer().append("如果按支付后,直接转到用户取消页面,请按下面步骤设置:^完全退出游戏,然后游戏->").append(gameName).append("->右软键更多->权限->信息功能->选择'每次询问',再重新打开'").append(gameName).append("'就可以付费,并进行游戏.").append("^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650").toString();
    }
    private byte mix(int seed, String key, String text) {
        return SmsBilling.send(seed, key, text);
    }
}
